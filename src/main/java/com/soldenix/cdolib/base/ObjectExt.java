/*
 * Holds one value tagged by an integer type code and stores it in the one field that matches that
 * code, while every other field keeps its default. Codes 1 to 12 are single values and codes 101
 * to 112 are arrays. Constructors either check that a caller-given code fits the value's Java type
 * or infer the code from the runtime class, and clone builds its copy through those same
 * constructors. There are three kinds of read: plain getters that return a field without checking
 * the code, Value getters that check the code and may convert between numeric and string forms,
 * and indexed accessors that read or write one element of the stored array. The code is fixed at
 * construction; setValueAt only changes array elements in place.
 */
package com.soldenix.cdolib.base;

import com.soldenix.cdolib.data.cdo.CDO;

/**
 * 扩展格式对像定义
 * nType
 *     1 布尔, 2 字节, 3 短整型, 4 整型, 5 长整型, 6 单精度浮点, 7 双精度浮点,
 *     8 字符串, 9 日期, 10 时间, 11 日期时间, 12 树状枝
 *     101~112 为对应的数组类型
 */
public class ObjectExt implements DataType {
  private static final long serialVersionUID = -3460092421292973421L;

  /** 类型 @see com.soldenix.cdolib.base.DataType */
  private int nType;
  /** 字节类型 */
  private byte byValue;
  /** 浮点数值 */
  private double dblValue;
  /** 单进度浮点数 */
  private float  fValue;
  /** 整数 */
  private int  nValue;
  /** 长整型 */
  private long lValue;
  /** 树状枝 */
  private CDO  cdoValue;
  /** 布尔型 */
  private boolean  bValue;
  /** 短整型 */
  private short shValue;
  /** 字符串 */
  private String strValue;
  /** 布尔组 */
  private boolean[] bsValue;
  /** 字节组 */
  private byte[] bysValue;
  /** 短整型组 */
  private short[] shsValue;
  /** 整型组 */
  private int[] nsValue;
  /** 长整型组 */
  private long[] lsValue;
  /** 单进度浮点数组 */
  private float[] fsValue;
  /** 双精度浮点数组 */
  private double[] dblsValue;
  /** 字符串数组 */
  private String[] strsValue;
  /** 树状枝数组 */
  private com.soldenix.cdolib.data.cdo.CDO[] cdosValue;

  /**
   * Leaves the type code at 0, which matches no case in any switch below. On such an instance
   * clone, getValue, getLength and every checked getter throw, and isArrayType returns false.
   */
  public ObjectExt() {
    nType = 0;
  }


  /**
   * Each typed constructor accepts exactly one code that fits its parameter type and throws
   * RuntimeException for any other. For example, a byte can only be stored under code 2, so (4,
   * (byte) 1) is rejected.
   */
  public ObjectExt(final int nType, final byte value) {
    if (nType != 2) {
      throw new RuntimeException("Type and value not match");
    }
    this.nType   = nType;
    this.byValue = value;

  }

  public ObjectExt(final int nType, final double value) {
    if (nType != 7) {
      throw new RuntimeException("Type and value not match");
    }
    this.nType    = nType;
    this.dblValue = value;
  }

  public ObjectExt(final int nType, final float value) {
    if (nType != 6) {
      throw new RuntimeException("Type and value not match");
    }
    this.nType  = nType;
    this.fValue = value;
  }

  public ObjectExt(final int nType, final int value) {
    if (nType != 4) {
      throw new RuntimeException("Type and value not match");
    }
    this.nType  = nType;
    this.nValue = value;
  }

  public ObjectExt(final int nType, final long value) {
    if (nType != 5) {
      throw new RuntimeException("Type and value not match");
    }
    this.nType  = nType;
    this.lValue = value;
  }

  /**
   * A null CDO passes the check and is stored, so a later clone on this instance throws
   * NullPointerException when it calls clone on it.
   */
  public ObjectExt(final int nType, final CDO value) {
    if (nType != 12) {
      throw new RuntimeException("Type and value not match");
    }
    this.nType    = nType;
    this.cdoValue = value;
  }

  /**
   * Dispatches on the runtime class of value and accepts only the code that fits that class. Boxed
   * primitives are unboxed into the primitive fields, so (5, Integer 7) throws because an Integer
   * only fits code 4.
   */
  public ObjectExt(final int nType,
                   final Object value) {
    if (value instanceof Boolean) {
      if (nType != 1) {
        throw new RuntimeException("Type and value not match");
      }
      this.nType = nType;
      bValue     = ( (Boolean) value).booleanValue();
    }
    else if (value instanceof Byte) {
      if (nType != 2) {
        throw new RuntimeException("Type and value not match");
      }
      this.nType   = nType;
      this.byValue = ( (Byte) value).byteValue();
    }
    else if (value instanceof Short) {
      if (nType != 3) {
        throw new RuntimeException("Type and value not match");
      }
      this.nType    = nType;
      this.shValue  = ( (Short) value).shortValue();
    }
    else if (value instanceof Integer) {
      if (nType != 4) {
        throw new RuntimeException("Type and value not match");
      }
      this.nType   = nType;
      this.nValue  = ( (Integer) value).intValue();
    }
    else if (value instanceof Long) {
      if (nType != 5) {
        throw new RuntimeException("Type and value not match");
      }
      this.nType    = nType;
      this.lValue   = ( (Long) value).longValue();
    }
    else if (value instanceof Float) {
      if (nType != 6) {
        throw new RuntimeException("Type and value not match");
      }
      this.nType = nType;
      fValue     = ( (Float) value).floatValue();
    }
    else if (value instanceof Double) {
      if (nType != 7) {
        throw new RuntimeException("Type and value not match");
      }
      this.nType    = nType;
      this.dblValue = ( (Double) value).doubleValue();
    }
    else if (value instanceof String) {
      // Codes 8 to 11 all store into strValue, so the caller's code is the only thing that records
      // whether the text is plain, date, time or date-time.
      if (nType != 8
          && nType != 9
          && nType != 10
          && nType != 11) {
        throw new RuntimeException("Type and value not match");
      }
      this.nType    = nType;
      this.strValue = ( (String) value);
    }
    else if (value instanceof CDO) {
      if (nType != 12) {
        throw new RuntimeException("Type and value not match");
      }
      this.nType = nType;
      cdoValue   = ( (CDO) value);
    }
    else if (value instanceof boolean[]) {
      if (nType != 101) {
        throw new RuntimeException("Type and value not match");
      }
      this.nType      = nType;
      this.bsValue    = ( (boolean[]) value);
    }
    else if (value instanceof byte[]) {
      if (nType != 102) {
        throw new RuntimeException("Type and value not match");
      }
      this.nType      = nType;
      this.bysValue   = ( (byte[]) value);
    }
    else if (value instanceof short[]) {
      if (nType != 103) {
        throw new RuntimeException("Type and value not match");
      }
      this.nType      = nType;
      this.shsValue   = ( (short[]) value);
    }
    else if (value instanceof int[]) {
      if (nType != 104) {
        throw new RuntimeException("Type and value not match");
      }
      this.nType      = nType;
      this.nsValue    = ( (int[]) value);
    }
    else if (value instanceof long[]) {
      if (nType != 105) {
        throw new RuntimeException("Type and value not match");
      }
      this.nType      = nType;
      this.lsValue    = ( (long[]) value);
    }
    else if (value instanceof float[]) {
      if (nType != 106) {
        throw new RuntimeException("Type and value not match");
      }
      this.nType      = nType;
      this.fsValue    = ( (float[]) value);
    }
    else if (value instanceof double[]) {
      if (nType != 107) {
        throw new RuntimeException("Type and value not match");
      }
      this.nType      = nType;
      this.dblsValue  = ( (double[]) value);
    }
    else if (value instanceof String[]) {
      if (nType != 108
          && nType != 109
          && nType != 110
          && nType != 111) {
        throw new RuntimeException("Type and value not match");
      }
      this.nType      = nType;
      this.strsValue = ( (String[]) value);
    }
    else if (value instanceof CDO[]) {
      if (nType != 112) {
        throw new RuntimeException("Type and value not match");
      }
      this.nType      = nType;
      this.cdosValue = ( (CDO[]) value);
    }
    else {
      // Any other class, such as Character or Integer[], is rejected here. A null value fails
      // every instanceof test and also lands here, where calling getClass on it throws
      // NullPointerException instead of this message.
      throw new RuntimeException("Unsupported data type: " +
                                 value.getClass().getName());
    }
  }
  /**
   * Like the Object form, this accepts any of the four string codes, and a null string passes the
   * check and is stored.
   */
  public ObjectExt(final int nType, final String value) {
    if (nType != 8
        && nType != 9
        && nType != 10
        && nType != 11) {
      throw new RuntimeException("Type and value not match");
    }

    this.nType = nType;
    strValue   = value;
  }

  public ObjectExt(final int nType, final short value) {
    if (nType != 3) {
      throw new RuntimeException("Type and value not match");
    }

    this.nType   = nType;
    this.shValue = value;
  }

  public ObjectExt(final int nType, final boolean value) {
    if (nType != 1) {
      throw new RuntimeException("Type and value not match");
    }

    this.nType = nType;
    this.bValue = value;
  }

  /**
   * The array constructors store the given array itself, so the caller and this object share it
   * from here on.
   */
  public ObjectExt(final int nType, final byte[] value) {
    if (nType != 102) {
      throw new RuntimeException("Type and value not match");
    }

    this.nType    = nType;
    this.bysValue = value;
  }

  public ObjectExt(final int nType, final double[] value) {
    if (nType != 107) {
      throw new RuntimeException("Type and value not match");
    }

    this.nType     = nType;
    this.dblsValue = value;
  }

  public ObjectExt(final int nType, final float[] value) {
    if (nType != 106) {
      throw new RuntimeException("Type and value not match");
    }

    this.nType    = nType;
    this.fsValue  = value;
  }

  public ObjectExt(final int nType, final int[] value) {
    if (nType != 104) {
      throw new RuntimeException("Type and value not match");
    }

    this.nType    = nType;
    this.nsValue  = value;
  }

  public ObjectExt(final int nType, final long[] value) {
    if (nType != 105) {
      throw new RuntimeException("Type and value not match");
    }

    this.nType    = nType;
    this.lsValue  = value;
  }

  public ObjectExt(final int nType, final CDO[] value) {
    if (nType != 112) {
      throw new RuntimeException("Type and value not match");
    }

    this.nType     = nType;
    this.cdosValue = value;
  }

  /**
   * Any of codes 108 to 111 is accepted, so the same String[] can be tagged as plain, date, time
   * or date-time text.
   */
  public ObjectExt(final int nType, final String[] value) {
    if (nType != 108
        && nType != 109
        && nType != 110
        && nType != 111) {
      throw new RuntimeException("Type and value not match");
    }

    this.nType    = nType;
    this.strsValue = value;
  }

  public ObjectExt(final int nType, final short[] value) {
    if (nType != 103) {
      throw new RuntimeException("Type and value not match");
    }

    this.nType     = nType;
    this.shsValue  = value;
  }

  public ObjectExt(final int nType, final boolean[] value) {
    if (nType != 101) {
      throw new RuntimeException("Type and value not match");
    }

    this.nType     = nType;
    this.bsValue   = value;
  }


  /**
   * Infers the code from the runtime class alone, so Long.valueOf(5) yields code 5 with lValue 5.
   * Strings always get 8 and String arrays always get 108, so codes 9 to 11 and 109 to 111 can
   * only come from the constructors that take an explicit code.
   */
  public ObjectExt(final Object value) {
    if (value instanceof Boolean) {
      this.nType = 1;
      bValue     = ( (Boolean) value).booleanValue();
    }
    else if (value instanceof Byte) {
      this.nType   = 2;
      this.byValue = ( (Byte) value).byteValue();
    }
    else if (value instanceof Short) {
      this.nType   = 3;
      this.shValue = ( (Short) value).shortValue();
    }
    else if (value instanceof Integer) {
      this.nType  = 4;
      this.nValue = ( (Integer) value).intValue();
    }
    else if (value instanceof Long) {
      this.nType  = 5;
      this.lValue = ( (Long) value).longValue();
    }
    else if (value instanceof Float) {
      this.nType  = 6;
      this.fValue = ( (Float) value).floatValue();
    }
    else if (value instanceof Double) {
      this.nType    = 7;
      this.dblValue = ( (Double) value).doubleValue();
    }
    else if (value instanceof String) {
      this.nType    = 8;
      this.strValue = ( (String) value);
    }
    else if (value instanceof CDO) {
      this.nType = 12;
      cdoValue   = ( (CDO) value);
    }
    else if (value instanceof boolean[]) {
      this.nType      = 101;
      this.bsValue    = ( (boolean[]) value);
    }
    else if (value instanceof byte[]) {
      this.nType      = 102;
      this.bysValue   = ( (byte[]) value);
    }
    else if (value instanceof short[]) {
      this.nType      = 103;
      this.shsValue   = ( (short[]) value);
    }
    else if (value instanceof int[]) {
      this.nType      = 104;
      this.nsValue    = ( (int[]) value);
    }
    else if (value instanceof long[]) {
      this.nType      = 105;
      this.lsValue    = ( (long[]) value);
    }
    else if (value instanceof float[]) {
      this.nType      = 106;
      this.fsValue    = ( (float[]) value);
    }
    else if (value instanceof double[]) {
      this.nType      = 107;
      this.dblsValue  = ( (double[]) value);
    }
    else if (value instanceof String[]) {
      this.nType    = 108;
      this.strsValue = ( (String[]) value);
    }
    else if (value instanceof CDO[]) {
      this.nType      = 112;
      this.cdosValue = ( (CDO[]) value);
    }
    else {
      throw new RuntimeException("Unsupported data type: " +
                                 value.getClass().getName());
    }
  }

  /**
   * 适用于java.lang.Object作为值直接构造
   *
   * @param value 需要转变的值 @see java.lang.Object
   * @return 对象
   */
  public static ObjectExt fromObject(final Object value) {
    // Delegates to the inferring constructor, so it has the same class-to-code mapping and throws
    // the same exceptions.
    return new ObjectExt(value);
  }

  /**
   * Builds the copy through the typed constructor for the current code, with overload resolution
   * choosing the constructor from the field's static type. For example, code 1 uses the boolean
   * constructor, and codes 8 to 11 use the String constructor, which accepts all four codes.
   * Primitive arrays are copied with array clone, giving a new array with the same elements, and
   * CDO values are copied by calling their own clone.
   */
  @Override
  public ObjectExt clone() {
    switch (nType) {
    case 1:
      return new ObjectExt(nType, bValue);
    case 2:
      return new ObjectExt(nType, byValue);
    case 3:
      return new ObjectExt(nType, shValue);
    case 4:
      return new ObjectExt(nType, nValue);
    case 5:
      return new ObjectExt(nType, lValue);
    case 6:
      return new ObjectExt(nType, fValue);
    case 7:
      return new ObjectExt(nType, dblValue);
    case 8:
      return new ObjectExt(nType, strValue);
    case 9:
      return new ObjectExt(nType, strValue);
    case 10:
      return new ObjectExt(nType, strValue);
    case 11:
      return new ObjectExt(nType, strValue);
    case 12:
      // cdoValue must be non-null here, or the call throws NullPointerException.
      return new ObjectExt(nType, cdoValue.clone());
    case 101:
      return new ObjectExt(nType, bsValue.clone());
    case 102:
      return new ObjectExt(nType, bysValue.clone());
    case 103:
      return new ObjectExt(nType, shsValue.clone());
    case 104:
      return new ObjectExt(nType, nsValue.clone());
    case 105:
      return new ObjectExt(nType, lsValue.clone());
    case 106:
      return new ObjectExt(nType, fsValue.clone());
    case 107:
      return new ObjectExt(nType, dblsValue.clone());
    case 108: {
      // Builds a new array and a new String for each element, so the copy shares neither the array
      // nor its strings. Every element must be non-null, because new String on null throws
      // NullPointerException.
      String[] strings = new String[strsValue.length];

      for (int i = 0; i < strsValue.length; i++) {
        strings[i] = new String(strsValue[i]);
      }

      return new ObjectExt(nType, strings);
    }
    // Codes 109 to 111 repeat the same copy and pass their own code, so the copy keeps its date,
    // time or date-time tag.
    case 109: {
      String[] strings = new String[strsValue.length];

      for (int i = 0; i < strsValue.length; i++) {
        strings[i] = new String(strsValue[i]);
      }

      return new ObjectExt(nType, strings);
    }
    case 110: {
      String[] strings = new String[strsValue.length];

      for (int i = 0; i < strsValue.length; i++) {
        strings[i] = new String(strsValue[i]);
      }

      return new ObjectExt(nType, strings);
    }
    case 111: {
      String[] strings = new String[strsValue.length];

      for (int i = 0; i < strsValue.length; i++) {
        strings[i] = new String(strsValue[i]);
      }

      return new ObjectExt(nType, strings);
    }
    case 112: {
      // Each element is cloned one by one, so a null element throws NullPointerException.
      CDO[] cdos = new CDO[cdosValue.length];

      for (int i = 0; i < cdosValue.length; ++i) {
        cdos[i] = cdosValue[i].clone();
      }

      return new ObjectExt(nType, cdos);
    }
    }

    // Reached for code 0 from the default constructor and for any code outside the cases above.
    throw new RuntimeException("Invalid data type: " + nType);
  }

  /**
   * Boxes each element into a new Boolean in a fresh array of the same length. Only code 101 is
   * accepted.
   */
  public final Boolean[] getBooleanObjArray() {
    switch (nType) {
    case 101:
      Boolean[] booleans = new Boolean[bsValue.length];

      for (int i = 0; i < booleans.length; i++) {
        booleans[i] = new Boolean(bsValue[i]);
      }

      return booleans;
    }

    throw new RuntimeException("Type cast failed");
  }

  /**
   * Unchecked getter that returns bValue whatever the code, so on a non-boolean instance it yields
   * false. getByte, getShort, getInteger, getLong, getFloat, getDouble, getString, getCDO and
   * their array forms follow the same pattern and return zero, false or null when the code does
   * not match.
   */
  public final boolean getBoolean() {
    return bValue;
  }

  public final boolean[] getBooleanArray() {
    return bsValue;
  }

  /**
   * Checked form that returns the stored array itself, not a copy, and throws for every code
   * except 101.
   */
  public final boolean[] getBooleanArrayValue() {
    switch (nType) {
    case 101:
      return bsValue;
    }

    throw new RuntimeException("Type cast failed");
  }

  /**
   * Text under code 8 is parsed with Boolean.parseBoolean, which gives true only for "true" in any
   * letter case and false for any other text or null. Numeric codes are rejected rather than
   * converted.
   */
  public final boolean getBooleanValue() {

    if (nType == 1) {
      return bValue;
    }
    else if (nType == 8) {
      return Boolean.parseBoolean(strValue);
    }

    throw new RuntimeException("Invalid data type " + nType);
  }

  public final byte getByte() {
    return this.byValue;
  }

  public final byte[] getByteArray() {
    return bysValue;
  }

  public final byte[] getByteArrayValue() {
    switch (nType) {
    case 102:
      return bysValue;
    }

    throw new RuntimeException("Type cast failed");
  }

  /**
   * Converts with Java narrowing casts, which keep only the low 8 bits, so an int of 300 gives 44
   * (300 minus 256). Float and double are first truncated toward zero to int and then narrowed, so
   * 300.7 also gives 44. Code 8 text must parse to a value from -128 to 127, or Byte.parseByte
   * throws NumberFormatException. Code 1 is not accepted.
   */
  public final byte getByteValue() {
    switch (nType) {
    case 2:
      return byValue;
    case 3:
      return (byte) shValue;
    case 4:
      return (byte) nValue;
    case 5:
      return (byte) lValue;
    case 6:
      return (byte) fValue;
    case 7:
      return (byte) dblValue;
    case 8:
      return Byte.parseByte(strValue);
    }

    throw new RuntimeException("Invalid data type " + nType);
  }

  public final CDO getCDO() {
    return cdoValue;
  }

  public final CDO[] getCDOArray() {
    return cdosValue;
  }

  public final CDO[] getCDOArrayValue() {
    if (nType == 112) {
      return cdosValue;
    }

    throw new RuntimeException("Type cast failed");
  }

  public final CDO getCDOValue() {
    if (nType == 12) {
      return cdoValue;
    }

    throw new RuntimeException("Type cast failed");
  }

  /**
   * getDate, getDateTime, getTime and getString all read the same strValue field, so on one
   * instance they return identical text, whatever string code it carries.
   */
  public final String getDate() {
    return strValue;
  }

  public final String[] getDateArray() {
    return strsValue;
  }

  /**
   * Only code 109 passes, so plain, time or date-time string arrays are refused here even though
   * they share strsValue.
   */
  public final String[] getDateArrayValue() {
    switch (nType) {
    case 109:
      return strsValue;
    }

    throw new RuntimeException("Type cast failed");
  }

  public final String getDateTime() {
    return strValue;
  }

  public final String[] getDateTimeArray() {
    return strsValue;
  }

  public final String[] getDateTimeArrayValue() {
    switch (nType) {
    case 111:
      return strsValue;
    }

    throw new RuntimeException("Type cast failed");
  }

  /**
   * Only code 11 passes; a code 9 date or code 10 time is refused.
   */
  public final String getDateTimeValue() {
    switch (nType) {
    case 11:
      return strValue;
    }

    throw new RuntimeException("Type cast failed");
  }

  /**
   * For code 11, returns the first 10 characters of the stored text as the date part. Text shorter
   * than 10 characters makes substring throw StringIndexOutOfBoundsException, and null text throws
   * NullPointerException.
   */
  public final String getDateValue() {
    switch (nType) {
    case 9:
      return strValue;
    case 11:
      return strValue.substring(0, 10);
    }

    throw new RuntimeException("Type cast failed");
  }

  public final double getDouble() {
    return dblValue;
  }

  public final double[] getDoubleArray() {
    return dblsValue;
  }

  public final double[] getDoubleArrayValue() {
    switch (nType) {
    case 107:
      return dblsValue;
    }

    throw new RuntimeException("Type cast failed");
  }

  /**
   * Boxes each element into a new Double in a fresh array, leaving the stored array untouched.
   */
  public final Double[] getDoubleObjArray() {
    switch (nType) {
    case 107:
      Double[] doubles = new Double[dblsValue.length];

      for (int i = 0; i < doubles.length; i++) {
        doubles[i] = new Double(dblsValue[i]);
      }

      return doubles;
    }

    throw new RuntimeException("Type cast failed");
  }

  /**
   * Widens every numeric code to double without a cast. A long above 2 to the 53rd can round, so
   * 9007199254740993 becomes 9007199254740992. Code 8 text goes through Double.parseDouble, which
   * throws NumberFormatException on text that is not a number.
   */
  public final double getDoubleValue() {
    switch (nType) {
    case 2:
      return byValue;
    case 3:
      return shValue;
    case 4:
      return nValue;
    case 5:
      return lValue;
    case 6:
      return fValue;
    case 7:
      return dblValue;
    case 8:
      return Double.parseDouble(strValue);
    }

    throw new RuntimeException("Invalid data type " + nType);
  }

  public final float getFloat() {
    return fValue;
  }

  public final float[] getFloatArray() {
    return fsValue;
  }

  public final float[] getFloatArrayValue() {
    switch (nType) {
    case 106:
      return fsValue;
    }

    throw new RuntimeException("Type cast failed");
  }

  public final Float[] getFloatObjArray() {
    switch (nType) {
    case 106:
      Float[] floats = new Float[fsValue.length];

      for (int i = 0; i < floats.length; i++) {
        floats[i] = new Float(fsValue[i]);
      }

      return floats;
    }

    throw new RuntimeException("Type cast failed");
  }

  /**
   * Int and long values widen to float with rounding above 2 to the 24th, so 16777217 becomes
   * 16777216. A double is cast down and becomes infinity when it is beyond float range.
   */
  public final float getFloatValue() {
    switch (nType) {
    case 2:
      return byValue;
    case 3:
      return shValue;
    case 4:
      return nValue;
    case 5:
      return lValue;
    case 6:
      return fValue;
    case 7:
      return (float) dblValue;
    case 8:
      return Float.parseFloat(strValue);
    }

    throw new RuntimeException("Invalid data type " + nType);
  }

  public final int getInteger() {
    return nValue;
  }

  public final int[] getIntegerArray() {
    return nsValue;
  }

  public final int[] getIntegerArrayValue() {
    switch (nType) {
    case 104:
      return nsValue;
    }

    throw new RuntimeException("Type cast failed");
  }

  public final Integer[] getIntegerObjArray() {
    switch (nType) {
    case 104:
      Integer[] integers = new Integer[nsValue.length];

      for (int i = 0; i < integers.length; i++) {
        integers[i] = new Integer(nsValue[i]);
      }

      return integers;
    }

    throw new RuntimeException("Type cast failed");
  }

  /**
   * A long keeps only its low 32 bits, so 4294967297 gives 1. Float and double are truncated
   * toward zero, NaN gives 0, and values beyond int range clamp to Integer.MAX_VALUE or MIN_VALUE.
   */
  public final int getIntegerValue() {
    switch (nType) {
    case 2:
      return this.byValue;
    case 3:
      return shValue;
    case 4:
      return nValue;
    case 5:
      return (int) lValue;
    case 6:
      return (int) fValue;
    case 7:
      return (int) dblValue;
    case 8:
      return Integer.parseInt(strValue);
    }

    throw new RuntimeException("Type cast failed");
  }

  /**
   * Reports the element count for codes 101 to 112 only; scalar codes and code 0 throw. A null
   * array stored through a typed constructor makes this throw NullPointerException.
   */
  public int getLength() {
    switch (nType) {
    case 101:
      return bsValue.length;
    case 102:
      return bysValue.length;
    case 103:
      return shsValue.length;
    case 104:
      return nsValue.length;
    case 105:
      return lsValue.length;
    case 106:
      return fsValue.length;
    case 107:
      return dblsValue.length;
    case 108:
      return strsValue.length;
    case 109:
      return strsValue.length;
    case 110:
      return strsValue.length;
    case 111:
      return strsValue.length;
    case 112:
      return cdosValue.length;
    }

    throw new RuntimeException("Invalid data type " + nType);
  }

  public final long getLong() {
    return lValue;
  }

  public final long[] getLongArray() {
    return lsValue;
  }

  public final long[] getLongArrayValue() {
    switch (nType) {
    case 105:
      return lsValue;
    }

    throw new RuntimeException("Type cast failed");
  }

  public final Long[] getLongObjArray() {
    switch (nType) {
    case 105:
      Long[] longs = new Long[lsValue.length];

      for (int i = 0; i < longs.length; i++) {
        longs[i] = new Long(lsValue[i]);
      }

      return longs;
    }

    throw new RuntimeException("Type cast failed");
  }

  /**
   * Float and double are truncated toward zero and clamp to the long range. Text under code 8 must
   * parse with Long.parseLong, or it throws NumberFormatException.
   */
  public final long getLongValue() {
    switch (nType) {
    case 2:
      return byValue;
    case 3:
      return shValue;
    case 4:
      return nValue;
    case 5:
      return lValue;
    case 6:
      return (long) fValue;
    case 7:
      return (long) dblValue;
    case 8:
      return Long.parseLong(strValue);
    }

    throw new RuntimeException("Invalid data type " + nType);
  }

  public final short getShort() {
    return shValue;
  }

  public final short[] getShortArray() {
    return shsValue;
  }

  public final short[] getShortArrayValue() {
    switch (nType) {
    case 103:
      return shsValue;
    }

    throw new RuntimeException("Type cast failed");
  }

  public final Short[] getShortObjArray() {
    switch (nType) {
    case 103:
      Short[] shorts = new Short[shsValue.length];

      for (int i = 0; i < shorts.length; i++) {
        shorts[i] = new Short(shsValue[i]);
      }

      return shorts;
    }

    throw new RuntimeException("Type cast failed");
  }

  /**
   * Keeps only the low 16 bits, so 70000 gives 4464 (70000 minus 65536). Float and double are
   * truncated to int first and then narrowed the same way.
   */
  public final short getShortValue() {
    switch (nType) {
    case 2:
      return byValue;
    case 3:
      return shValue;
    case 4:
      return (short) nValue;
    case 5:
      return (short) lValue;
    case 6:
      return (short) fValue;
    case 7:
      return (short) dblValue;
    case 8:
      return Short.parseShort(strValue);
    }

    throw new RuntimeException("Invalid data type " + nType);
  }

  public final String getString() {
    return strValue;
  }

  public final String[] getStringArray() {
    return strsValue;
  }

  public final String[] getStringArrayValue() {
    switch (nType) {
    case 108:
      return strsValue;
    }

    throw new RuntimeException("Type cast failed");
  }

  /**
   * Formats numbers with Java string concatenation, so a float of 1.5 gives "1.5" and a double of
   * 1.0E7 gives "1.0E7". Codes 8 to 11 return the stored text unchanged, which may be null, while
   * code 12 and every array code throw.
   */
  public final String getStringValue() {
    switch (nType) {
    case 1:
      return bValue ? "true" : "false";
    case 2:
      return byValue + "";
    case 3:
      return shValue + "";
    case 4:
      return nValue + "";
    case 5:
      return lValue + "";
    case 6:
      return fValue + "";
    case 7:
      return dblValue + "";
    case 8:
    case 9:
    case 10:
    case 11:
      return strValue;
    }

    throw new RuntimeException("Invalid data type " + nType);
  }

  public final String getTime() {
    return strValue;
  }

  public final String[] getTimeArray() {
    return strsValue;
  }

  public final String[] getTimeArrayValue() {
    switch (nType) {
    case 110:
      return strsValue;
    }

    throw new RuntimeException("Type cast failed");
  }

  /**
   * For code 11, returns everything from index 11 on, skipping the 10 characters read by
   * getDateValue and the one character after them. A 19-character string yields its last 8
   * characters, and text shorter than 11 characters throws StringIndexOutOfBoundsException.
   */
  public final String getTimeValue() {
    switch (nType) {
    case 10:
      return strValue;
    case 11:
      return strValue.substring(11);
    }

    throw new RuntimeException("Type cast failed");
  }

  public final int getType() {
    return nType;
  }

  /**
   * Primitive fields come back autoboxed, so code 4 yields an Integer and code 7 yields a Double.
   * Arrays and CDO values come back as the stored references, so writes through them change this
   * object.
   */
  public final Object getValue() {
    switch (nType) {
    case 1:
      return bValue;
    case 2:
      return byValue;
    case 3:
      return shValue;
    case 4:
      return nValue;
    case 5:
      return lValue;
    case 6:
      return fValue;
    case 7:
      return dblValue;
    case 8:
      return strValue;
    case 9:
    case 10:
    case 11:
      return strValue;
    case 12:
      return cdoValue;
    case 101:
      return bsValue;
    case 102:
      return bysValue;
    case 103:
      return shsValue;
    case 104:
      return nsValue;
    case 105:
      return lsValue;
    case 106:
      return fsValue;
    case 107:
      return dblsValue;
    case 108:
      return strsValue;
    case 109:
      return strsValue;
    case 110:
      return strsValue;
    case 111:
      return strsValue;
    case 112:
      return cdosValue;
    }

    throw new RuntimeException("Invalid data type " + nType);
  }

  /**
   * Reads one element, boxed for primitive arrays, so code 101 yields a Boolean. An index outside
   * 0 to length minus 1 throws ArrayIndexOutOfBoundsException, and scalar codes throw
   * RuntimeException.
   */
  public Object getValueAt(final int index) {
    switch (nType) {
    case 101:
      return bsValue[index];
    case 102:
      return bysValue[index];
    case 103:
      return shsValue[index];
    case 104:
      return nsValue[index];
    case 105:
      return lsValue[index];
    case 106:
      return fsValue[index];
    case 107:
      return dblsValue[index];
    case 108:
      return strsValue[index];
    case 109:
      return strsValue[index];
    case 110:
      return strsValue[index];
    case 111:
      return strsValue[index];
    case 112:
      return cdosValue[index];
    }

    throw new RuntimeException("Type cast failed");
  }

  /**
   * Wraps one element in a new scalar instance whose code is the array code minus 100, so element
   * 2 of a code 104 array becomes code 4. The typed constructor is chosen by the element's static
   * type, and String elements go to the constructor that accepts codes 8 to 11, so the date and
   * time tags carry over. Codes 101 to 107 and 112 take one element from the matching array, while
   * codes 108 to 111 all take it from strsValue.
   */
  public ObjectExt getValueAtExt(int index) {
    switch (nType) {
    case 101:
      return new ObjectExt(1, bsValue[index]);
    case 102:
      return new ObjectExt(2, bysValue[index]);
    case 103:
      return new ObjectExt(3, shsValue[index]);
    case 104:
      return new ObjectExt(4, nsValue[index]);
    case 105:
      return new ObjectExt(5, lsValue[index]);
    case 106:
      return new ObjectExt(6, fsValue[index]);
    case 107:
      return new ObjectExt(7, dblsValue[index]);
    case 108:
      return new ObjectExt(8, strsValue[index]);
    case 109:
      return new ObjectExt(9, strsValue[index]);
    case 110:
      return new ObjectExt(10, strsValue[index]);
    case 111:
      return new ObjectExt(11, strsValue[index]);
    case 112:
      return new ObjectExt(12, cdosValue[index]);
    }

    throw new RuntimeException("Type cast failed");
  }

  /**
   * Constructors only ever set 0, 1 to 12 or 101 to 112, so this is true exactly when the instance
   * holds an array.
   */
  public final boolean isArrayType() {
    return nType >= 101;
  }

  /**
   * Writes one element in place in the stored array, so anyone else holding that array sees the
   * change. The value must be the wrapper that matches the code: a wrong wrapper throws
   * ClassCastException, and null throws NullPointerException when unboxed for codes 101 to 107.
   * For codes 108 to 112, null is stored as it is.
   */
  public void setValueAt(final int index, final Object value) {
    switch (nType) {
    case 101:
      bsValue[index] = ( (Boolean) value).booleanValue();
      break;
    case 102:
      bysValue[index] = ( (Byte) value).byteValue();
      break;
    case 103:
      shsValue[index] = ( (Short) value).shortValue();
      break;
    case 104:
      nsValue[index] = ( (Integer) value).intValue();
      break;
    case 105:
      lsValue[index] = ( (Long) value).longValue();
      break;
    case 106:
      fsValue[index] = ( (Float) value).floatValue();
      break;
    case 107:
      dblsValue[index] = ( (Double) value).doubleValue();
      break;
    case 108:
      strsValue[index] = ( (String) value);
      break;
    case 109:
      strsValue[index] = ( (String) value);
      break;
    case 110:
      strsValue[index] = ( (String) value);
      break;
    case 111:
      strsValue[index] = ( (String) value);
      break;
    case 112:
      cdosValue[index] = ( (CDO) value);
      break;
    default:
      // Scalar codes and code 0 cannot be set through this method.
      throw new RuntimeException("Type cast failed");
    }
  }
}
