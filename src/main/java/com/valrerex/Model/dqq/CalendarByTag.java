package com.valrerex.Model.dqq;

/**
 * @ClassName: CalendarByTag.java
 * @Description: 模型对象与实体的映射 标签
 */
public class CalendarByTag {
	/**
	 * Public field backing the getter and setter; the setter writes it directly, so either access
	 * path sees the same value.
	 */
	public String ColumnName; // 标签名称

	public String getColumnName() {
		return ColumnName;
	}

	public void setColumnName(String columnName) {
		ColumnName = columnName;
	}

}
