package com.evtalio.homemodule.view;

import com.evtalio.bean.AccountInfo;
import com.evtalio.bean.LabelCode;

import java.util.ArrayList;

/**
 * Display callbacks for the invest tab: its products and, above them, the newest investments.
 */
public interface InvestView extends BaseView{
    void showItems(ArrayList<AccountInfo> productsList);
    void showLoadFailure(String message);
    void startNewestMarquee(String message);
    void showNewestInvestments(ArrayList<LabelCode> options);
}
