/*
 * Declares what every field type offers: a numeric type code and a name with setters, its value as
 * a plain Object, and two JSON renderings, one for direct evaluation and one with escaped quotes
 * for embedding in a string.
 */
package com.soldenix.cdolib.data.cdo;

import com.soldenix.cdolib.base.DataType;

// ============================================================================================
//     字段信息
// ============================================================================================
public interface Field extends DataType
{
    public int    getType();
	public String getName();
	public Object getObjectValue();
	public void setType(int nType);
	public void setName(String strName);

	 /**
     * 输出为JavaScript的JSON, 可以在JavaScript的eval方法得到执行
     * @return String
     */
    public String toJSON();

    /**
     * 输出为JavaScript内嵌的JSON字符串, 可以在赋值给InnerHtml属性
     * @return String
     */
	public String toJSONString();

}
