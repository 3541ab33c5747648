package com.valrerex.Model.dqq;

/**
 * @ClassName: SatisticsByCustomer.java
 * @Description: 模型对象与实体的映射 客户统计信息
 */
public class SatisticsByCustomer {
	/**
	 * Public field backing the getter and setter below; null is stored as given.
	 */
	public String ColumnName; // 标签名称
	

	public String getColumnName() {
		return ColumnName;
	}

	public void setColumnName(String columnName) {
		ColumnName = columnName;
	}

}
