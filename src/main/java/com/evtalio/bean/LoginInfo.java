package com.evtalio.bean;

import java.io.Serializable;

/**
 * The amounts the mine tab shows (cached on disk, hence Serializable).
 */
public class LoginInfo implements Serializable {
}
