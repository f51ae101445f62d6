/*
 * Base for fields holding one value: the name goes to FieldImpl, and each subclass must give its
 * value as an ObjectExt and write itself as XML, plain or indented by depth.
 */
package com.soldenix.cdolib.data.cdo;

import com.soldenix.cdolib.base.ObjectExt;

// ============================================================================================
//     值字段信息基本类
// ============================================================================================
public abstract class ValueFieldImpl extends FieldImpl
{
    public ValueFieldImpl(String strName)
    {
        super(strName);
    }

    public abstract ObjectExt getObject();

    public abstract void toXML(StringBuilder source);

    public abstract void toXMLWithIndent(int depth, StringBuilder source);
}
