/*
 * Applies transactions to service methods according to method name. txAdvice maps name patterns to
 * transaction attributes in a TransactionInterceptor bound to the transactionManager bean, and
 * txAdviceAdvisor attaches it to an AspectJ pointcut. Write-style names get a required
 * transaction, read-style names run outside one, and unmatched names get no transaction handling.
 */
package com.nornenix.wfw.frame.interceptor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.annotation.Aspect;
import org.springframework.aop.Advisor;
import org.springframework.aop.aspectj.AspectJExpressionPointcut;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.interceptor.NameMatchTransactionAttributeSource;
import org.springframework.transaction.interceptor.RollbackRuleAttribute;
import org.springframework.transaction.interceptor.RuleBasedTransactionAttribute;
import org.springframework.transaction.interceptor.TransactionAttribute;
import org.springframework.transaction.interceptor.TransactionInterceptor;

@Aspect
@Configuration
public class TxAdviceInterceptor {

    //超时时间
    private static final int TX_METHOD_TIMEOUT = -1;

    //切入点
    private static final String AOP_POINTCUT_EXPRESSION = "execution (* com.nornenix.wfw.*.service.*.*(..))";

    /**
     * The Qualifier selects the bean named transactionManager; the field name plays no part in the
     * choice.
     */
    @Autowired
    @Qualifier("transactionManager")
    private PlatformTransactionManager jtaTransactionManager;

    @Bean
    public TransactionInterceptor txAdvice() {

        //只读事物
        NameMatchTransactionAttributeSource source = new NameMatchTransactionAttributeSource();
        RuleBasedTransactionAttribute readOnlyTx = new RuleBasedTransactionAttribute();
        readOnlyTx.setReadOnly(true);
        // NOT_SUPPORTED suspends any transaction the caller has open and runs the method outside a
        // transaction.
        readOnlyTx.setPropagationBehavior(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);

        //默认事物
        RuleBasedTransactionAttribute requiredTx = new RuleBasedTransactionAttribute();
        // Without this rule only RuntimeException and Error trigger rollback; with it, checked
        // exceptions roll back too.
        requiredTx.setRollbackRules(Collections.singletonList(new RollbackRuleAttribute(Exception.class)));
        requiredTx.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        // -1 is TransactionDefinition.TIMEOUT_DEFAULT, so the transaction manager's own timeout
        // applies.
        requiredTx.setTimeout(TX_METHOD_TIMEOUT);

        //事物拦截列表
        Map<String, TransactionAttribute> transactionMap = new HashMap<String, TransactionAttribute>();
        // When several patterns match, the longest wins: deleteUser matches both delete* and del*,
        // and gets the same attribute either way.
        transactionMap.put("add*", requiredTx);
        transactionMap.put("save*", requiredTx);
        transactionMap.put("insert*", requiredTx);
        transactionMap.put("update*", requiredTx);
        transactionMap.put("delete*", requiredTx);
        transactionMap.put("del*", requiredTx);
        transactionMap.put("init*", requiredTx);
        // This entry has no wildcard, so it matches only a method named exactly login.
        transactionMap.put("login", requiredTx);
        transactionMap.put("syn*", requiredTx);

        transactionMap.put("get*", readOnlyTx);
        transactionMap.put("query*", readOnlyTx);
        transactionMap.put("find*", readOnlyTx);
        transactionMap.put("list*", readOnlyTx);

        source.setNameMap(transactionMap);
        TransactionInterceptor txAdvice = new TransactionInterceptor(jtaTransactionManager, source);
        return txAdvice;
    }


    @Bean
    public Advisor txAdviceAdvisor() {
        AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
        // The expression matches methods of types directly inside com.nornenix.wfw.<one
        // segment>.service, such as com.nornenix.wfw.a.service.B, but not types in its
        // subpackages.
        pointcut.setExpression(AOP_POINTCUT_EXPRESSION);
        // Because the configuration class is proxied, txAdvice() returns the container's singleton
        // rather than a new interceptor.
        return new DefaultPointcutAdvisor(pointcut, txAdvice());
    }

}
