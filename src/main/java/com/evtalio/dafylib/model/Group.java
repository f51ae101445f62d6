package com.evtalio.dafylib.model;

/**
 * A list group; CommonUtils compares lists of them by toString.
 */
public class Group {
}
