package com.evtalio.homemodule.view;

import com.evtalio.bean.AccountInfo;
import com.evtalio.bean.LabelCode;

import java.util.ArrayList;

/**
 * Display callbacks for a product list with header, footer and options.
 */
public interface InvestView extends BaseView{
    void showItems(ArrayList<AccountInfo> productsList);
    void showHeader(String header);
    void showFooter(String footer);
    void showOptions(ArrayList<LabelCode> options);
}
