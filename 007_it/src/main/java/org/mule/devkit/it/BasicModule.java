/*
 * Takes four configuration values through setters and offers passthru operations that each return
 * their argument unchanged. There is one operation per kind of value: primitives, their boxed
 * forms, BigDecimal and BigInteger, the Mode enum, a Class and a MyComplexObject. The boxed and
 * object variants can take and return null, unlike the primitive ones.
 */
package org.mule.devkit.it;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * The basic module: a configuration of four values and passthru operations, each of which returns
 * its argument.
 */
public class BasicModule {

    /**
     * The modes that passthru-enum accepts, by exact name.
     */
    public enum Mode {
        IN,
        OUT
    }

    private int myInt;
    private long myLong;
    private BigDecimal myBigDecimal;
    private BigInteger myBigInteger;

    /**
     * Set from the config's attribute values; the same goes for the three setters below.
     */
    public void setMyInt(int myInt) {
        this.myInt = myInt;
    }

    public void setMyLong(long myLong) {
        this.myLong = myLong;
    }

    public void setMyBigDecimal(BigDecimal myBigDecimal) {
        this.myBigDecimal = myBigDecimal;
    }

    public void setMyBigInteger(BigInteger myBigInteger) {
        this.myBigInteger = myBigInteger;
    }

    public char passthruChar(char value) {
        return value;
    }

    public String passthruString(String value) {
        return value;
    }

    public float passthruFloat(float value) {
        return value;
    }

    public boolean passthruBoolean(boolean value) {
        return value;
    }

    public int passthruInteger(int value) {
        return value;
    }

    public long passthruLong(long value) {
        return value;
    }

    /**
     * Unlike passthruFloat, this one accepts and returns null.
     */
    public Float passthruComplexFloat(Float value) {
        return value;
    }

    public Boolean passthruComplexBoolean(Boolean value) {
        return value;
    }

    public Integer passthruComplexInteger(Integer value) {
        return value;
    }

    public Long passthruComplexLong(Long value) {
        return value;
    }

    public BigDecimal passthruBigDecimal(BigDecimal value) {
        return value;
    }

    public BigInteger passthruBigInteger(BigInteger value) {
        return value;
    }

    /**
     * Returns the same constant it was given; an unknown mode name fails before this method runs,
     * when the value is converted to Mode.
     */
    public Mode passthruEnum(Mode mode) {
        return mode;
    }

    public Class<?> passthruClass(Class<?> value) {
        return value;
    }

    /**
     * Returns the same reference that came in; no copy is made.
     */
    public MyComplexObject passthruComplexRef(MyComplexObject myComplexObject) {
        return myComplexObject;
    }

}
