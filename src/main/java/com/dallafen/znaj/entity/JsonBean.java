/*
 * Holds one province with its cities, and each city with its district names, as parsed from JSON
 * and shown in a picker by province name.
 */
package com.dallafen.znaj.entity;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/**
 * 省市区数据（assets/province.json），由 Gson 按字段名解析
 */
public class JsonBean implements IPickerViewData {

    private String name;//省
    private List<CityBean> city;//市

    public String getName() {
        return name;
    }

    /**
     * The getter name differs from the field, so the JSON key must stay "city" for Gson to fill
     * it.
     */
    public List<CityBean> getCityList() {
        return city;
    }

    // 选择器显示的文字
    @Override
    public String getPickerViewText() {
        return this.name;
    }

    public static class CityBean {

        private String name;//市
        private List<String> area;//区

        public String getName() {
            return name;
        }

        public List<String> getArea() {
            return area;
        }
    }
}
