package com.nornenix.wfw.frame.siitannotation.checks;

/**
 * 校验插件：实现类以 @SnCode(version, customer) 标注，由 SiitAnnotaionTools.findCheck(version, customer) 按版本和客户代码找到
 */
public interface ISnCode {
}
