/*
 * Base field that stores only the type code and name; subclasses such as DoubleField set their own
 * type code and override the value and JSON methods.
 */
package com.soldenix.cdolib.data.cdo;

// ============================================================================================
//     字段信息基本类
// ============================================================================================
public class FieldImpl implements Field
{
    private int    nType;
	private String strName;

	public FieldImpl()
	{
		// Without a name argument the type code starts at 0 and the name at the empty string until
		// setType or setName change them.
		nType = 0;
		strName = "";
    }

	public FieldImpl(String strName)
	{
        nType = 0;
		this.strName = strName;
    }

	public String getName()
	{
		return strName;
	}
	
    public Object getObjectValue()
    {
        // Null is the result for any subclass that does not override this method or the two JSON
        // methods below.
        return null;
    }

	public int getType()
	{
		return nType;
	}


	public void setName(String strName)
	{
		this.strName = strName;
	}

   public void setType(int nType)
	{
		this.nType = nType;
	}

    public String toJSON()
    {
        return null;
    }

	public String toJSONString()
	{
        return null;
	}
}
