/*
 * Turns a model object into a JPA Specification. The model's declared field values are read by
 * reflection into a name-to-value map when the object is built. toPredicate later walks the model
 * class's declared fields and turns each non-blank value into a filter on the entity attribute of
 * the same name. Strings become prefix LIKE or equality tests, ArrayList values become IN tests,
 * and all tests are joined with AND.
 */
package com.nornenix.wfw.frame.dao.impl;

import com.nornenix.wfw.frame.utils.MapperUtil;
import com.nornenix.wfw.frame.viewvo.PageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.jpa.domain.Specification;

public class SiitSpecification<T> implements Specification<T> {

    /**
     * 日志记录器
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(SiitSpecification.class);

    /**
     * 需要模糊查询的字段：仅限于string字段
     */
    private List<String> likelist;

    /**
     * 查询字段
     */
    private Map<String, Object> param;

    /**
     * 查询对象类型
     */
    private Class<T> clazz;

    /**
     * Reads the filter values straight from the page's model, so that model must not be null; the
     * list of LIKE field names is kept as passed.
     */
    public SiitSpecification(PageView<T> page, List<String> list) {
        this.likelist = list;
        this.param = object2Map(page.getModel());
        this.clazz = (Class<T>) page.getModel().getClass();
    }

    /**
     * Without a LIKE list every string value is matched exactly. A null model gives an empty map
     * and a null class, so toPredicate adds no tests.
     */
    public SiitSpecification(Object model) {
        this.likelist = new ArrayList<>();
        if (model != null) {
            this.param = object2Map(MapperUtil.map(model, model.getClass()));
        } else {
            this.param = new HashMap<>();
        }
        this.clazz = (model == null) ? null : (Class<T>) model.getClass();
    }

    /**
     * A null list is replaced by an empty one, so strings then use equality.
     */
    public SiitSpecification(Object model, List<String> list) {
        this.likelist = (list == null) ? new ArrayList<>() : list;
        if (model != null) {
            this.param = object2Map(MapperUtil.map(model, model.getClass()));
        } else {
            this.param = new HashMap<>();
        }
        this.clazz = (model == null) ? null : (Class<T>) model.getClass();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
        // Only fields declared on the model class itself are checked, not inherited ones; a null
        // class yields no fields at all.
        Field[] fields = (clazz == null) ? new Field[0] : clazz.getDeclaredFields();
        List<Predicate> predicates = new ArrayList<>();

        Field f = null;
        for (int i = 0; i < fields.length; i++) {
            f = fields[i];
            f.setAccessible(true);

            String name = f.getName();
            Object value = param.get(name);
            // Values whose text form is blank are skipped, so null, "" and "  " add no test.
            // Values that are neither String nor ArrayList, such as numbers or dates, pass this
            // check but then fall through unused.
            if (isObjectNotEmpty(value)) {
                if ("java.lang.String".equals(value.getClass().getName())) {//处理字符串
                    if (likelist.contains(name)) {//模糊查询
                        Path attr = root.get(name);
                        // Only a trailing wildcard is added, so "ab" becomes "ab%" and matches
                        // values that start with ab.
                        String val = value + "%";
                        predicates.add(cb.like(attr, val));
                    } else {//精确查询
                        predicates.add(cb.equal(root.get(name), param.get(name)));
                    }
                } else if ("java.util.ArrayList".equals(value.getClass().getName())) {//处理列表
                    List list = (List) value;
                    // An empty ArrayList prints as "[]", so it passes the blank check and has to
                    // be dropped here instead.
                    if (list != null && list.size() > 0) {
                        Path attr = root.get(name);
                        CriteriaBuilder.In in = cb.in(attr);
                        for (int z = 0; z < list.size(); z++) {
                            in.value(list.get(z));
                        }
                        predicates.add(in);
                    }
                }
            }
        }
        // With no tests collected this is an AND of nothing, which JPA treats as true, so every
        // row matches.
        return cb.and(predicates.toArray(new Predicate[predicates.size()]));
    }


    /**
     * Judges emptiness by the text of toString, with null read as the empty string.
     */
    public static Boolean isObjectNotEmpty(Object obj) {
        String str = ObjectUtils.toString(obj, "");
        return StringUtils.isNotBlank(str);
    }

    /**
     * 将反射取的对象属性的值放置到map中
     *
     * @param obj
     * @return Map<String,Object>
     */
    public static Map<String, Object> object2Map(Object obj) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (obj == null) {
            return map;
        }
        @SuppressWarnings("rawtypes")
        Class clazz = obj.getClass();
        // Only this class's declared fields are read, static ones included. If a read fails, the
        // error is logged and the map keeps just the fields read before it.
        Field[] fields = clazz.getDeclaredFields();
        try {
            for (Field field : fields) {
                field.setAccessible(true);
                if (!"serialVersionUID".equalsIgnoreCase(field.getName())) {
                    map.put(field.getName(), field.get(obj));
                }
            }
        } catch (Exception e) {
            LOGGER.error("SiitSpecification error:", e);
        }
        return map;
    }

}
