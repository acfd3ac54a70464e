/*
 * Returns one colour, fixed when it is built, for every divider; DecorationBuilder.color creates
 * it, which makes the decoration draw colour lines.
 */
package com.mi.android.globallauncher.commonlib.recycleview;

public final class FixedColorProvider implements FlexibleDividerDecoration.ColorProvider {
    final int color;
    final FlexibleDividerDecoration.DecorationBuilder builder;

    public FixedColorProvider(FlexibleDividerDecoration.DecorationBuilder builders , int colors) {
        this.builder = builders;
        this.color = colors;
    }

    @Override
    public int getColor() {
        return color;
    }
}
