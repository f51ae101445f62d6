package com.evtalio.bean;

/**
 * What a view's getPresenter hands out; the forms hand out none.
 */
public class MenuItem {
}
