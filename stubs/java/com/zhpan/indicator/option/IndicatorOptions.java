// Stand-in for zhpan IndicatorView's options: page count, colours and the gap between dots.
// Style and slide mode are accepted; the stand-in always draws circles that slide with the page.
package com.zhpan.indicator.option;

public class IndicatorOptions {

    private int pageSize;
    private int checkedColor;
    private int normalSliderColor;
    private float sliderGap;

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setSlideMode(int slideMode) {
    }

    public void setIndicatorStyle(int indicatorStyle) {
    }

    public void setCheckedColor(int checkedColor) {
        this.checkedColor = checkedColor;
    }

    public void setNormalSliderColor(int normalSliderColor) {
        this.normalSliderColor = normalSliderColor;
    }

    public void setSliderGap(float sliderGap) {
        this.sliderGap = sliderGap;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getCheckedColor() {
        return checkedColor;
    }

    public int getNormalSliderColor() {
        return normalSliderColor;
    }

    public float getSliderGap() {
        return sliderGap;
    }
}
