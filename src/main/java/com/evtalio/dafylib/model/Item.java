package com.evtalio.dafylib.model;

/**
 * A list item; CommonUtils compares lists of them by toString.
 */
public class Item {
}
