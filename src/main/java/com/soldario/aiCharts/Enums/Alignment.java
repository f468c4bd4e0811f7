package com.soldario.aiCharts.Enums;

/**
 * Alignment of an item inside or around a reference box. The order is fixed: LayoutUtils packs
 * the ordinals into gravity values.
 */
public enum Alignment {
    /** left or top side. */
    Near,
    /** centre. */
    Center,
    /** right or bottom side. */
    Far
}
