package com.jh.mvp.common.entity;

/**
 * Each teller has an explicit code returned by value(). Reordering the constants changes ordinal()
 * but not value(), so code that needs the number should use value().
 */
public enum TellerEnum {
    /// <summary>
    /// 爸爸
    /// </summary>
    Dad(0),

    /// <summary>
    /// 妈妈
    /// </summary>
    Mom(1),

    /// <summary>
    /// 爷爷
    /// </summary>
    Grandpa(2),

    /// <summary>
    /// 奶奶
    /// </summary>
    Grandma(3),

    /// <summary>
    /// 朋友
    /// </summary>
    Friend(4),

    /// <summary>
    /// 未知
    /// </summary>
    Unkown(5),

    /// <summary>
    /// 保姆
    /// </summary>
    Nanny(6),

    /// <summary>
    /// 自己
    /// </summary>
    Self(7);

    private int value;

    TellerEnum(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
