/*
 * Holds one double value under a field name and renders it as a boxed object, as a JSON name-value
 * fragment, or as a DBLF XML element whose N attribute carries the name and V attribute the value.
 * Both constructors set type code 7 through the inherited setType, and getObject pairs that code
 * with the boxed value.
 */
package com.soldenix.cdolib.data.cdo;

import com.soldenix.cdolib.base.ObjectExt;
import com.soldenix.cdolib.base.Utility;

/**
 * <p>Title: 自动化支持组件CDO类库</p>
 * <p>Description:双精度类型信息描述 </p>
 */

public class DoubleField  extends ValueFieldImpl
{
    private double dblValue;

    public DoubleField(String strName)
    {
        super(strName);
        setType(7);
        dblValue = 0.0;
    }

    public DoubleField(String strName, double dblValue)
    {
        super(strName);
        setType(7);
        this.dblValue = dblValue;
    }

    public ObjectExt getObject()
    {
        return new ObjectExt(getType(), new Double(dblValue));
    }

    public Object getObjectValue()
    {
        return new Double(dblValue);
    }

    public double getValue()
    {
        return dblValue;
    }

    public void setValue(double dValue)
    {
        dblValue = dValue;
    }

    /**
     * 输出为JavaScript的JSON, 可以在JavaScript的eval方法得到执行
     * @return String
     */
    public String toJSON()
    {
        StringBuffer sb = new StringBuffer();
	    // The fragment always ends with a comma so several can be concatenated; name rate with
	    // value 1.5 gives "rate":1.5, here.
	    sb.append("\"").append(getName()).append("\"");
		sb.append(":");
		sb.append(dblValue);
		sb.append(",");

        return sb.toString();
    }

    /**
     * 输出为JavaScript内嵌的JSON字符串, 可以在赋值给InnerHtml属性
     * @return String
     */
	public String toJSONString()
	{
        StringBuffer sb = new StringBuffer();
	    // Quotes are written as backslash-quote so the text can sit inside a JavaScript string
	    // literal; rate with 1.5 gives \"rate\":1.5, instead.
	    sb.append("\\\"").append(getName()).append("\\\"");
		sb.append(":");
		sb.append(dblValue);
		sb.append(",");

        return sb.toString();
	}
    public void toXML(StringBuilder source)
    {
        source.append("<DBLF N=\"").append(getName()).append("\"");

        source.append(" V=\"").append(dblValue).append("\"");

        source.append("/>");
    }

    public void toXMLWithIndent(int depth, StringBuilder source)
    {
        // Prefixes depth tab characters and ends with CRLF, so depth 2 yields two tabs before the
        // DBLF element.
        source.append(Utility.makeSameCharString('\t', depth)).append("<DBLF N=\"").append(getName()).append("\"");

        source.append(" V=\"").append(dblValue).append("\"");

        source.append("/>\r\n");
    }
}
