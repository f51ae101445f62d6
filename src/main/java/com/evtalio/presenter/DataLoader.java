/*
 * Each loader serves one tab: the HomeView constructor leaves investView null and the InvestView
 * constructor leaves homeView null, so only the load methods of the matching tab can be called on
 * it. Every request gets an anonymous listener that supplies onSuccess, while onFailure comes from
 * HomeListener or InvestListener.
 */
package com.evtalio.presenter;

import com.evtalio.bean.AccountInfo;
import com.evtalio.bean.IndexBanner;
import com.evtalio.bean.LabelCode;
import com.evtalio.bean.NameValue;
import com.evtalio.homemodule.view.HomeView;
import com.evtalio.homemodule.view.InvestView;
import com.evtalio.homeservice.HomeDataApi;
import com.evtalio.homeservice.HomeDataRepository;
import com.evtalio.investservice.InvestDataApi;
import com.evtalio.investservice.InvestDataRepository;
import com.evtalio.servicecallback.ResultListener;
import com.soldenix.cdolib.data.cdo.CDO;

import java.util.ArrayList;

/**
 * Loads what the home tab (HomeView) and the invest tab (InvestView) show and hands each answer
 * to the view: a list to its show* method, a failure to showMessage (home, the reply's text) or
 * showLoadFailure (invest).
 */
@SuppressWarnings("unchecked")
public class DataLoader {

    private HomeView homeView;
    private InvestView investView;
    /**
     * Both repositories are built for every loader, whichever view it serves.
     */
    private final HomeDataApi homeApi = new HomeDataRepository();
    private final InvestDataApi investApi = new InvestDataRepository();

    public DataLoader(HomeView view) {
        this.homeView = view;
    }

    public DataLoader(InvestView view) {
        this.investView = view;
    }

    public void loadBanners() {
        homeApi.getAds(homeView.getUserId(), new HomeListener() {
            @Override
            public void onSuccess(ArrayList<?> dataList) {
                // The cast is unchecked, so a list with other element types passes here and fails
                // only where the view reads an element.
                homeView.showBanners((ArrayList<IndexBanner>) dataList);
            }
        });
    }

    public void loadNotices() {
        homeApi.getFloatLayerMessages(homeView.getUserId(), new HomeListener() {
            @Override
            public void onSuccess(ArrayList<?> dataList) {
                homeView.showNotices((ArrayList<NameValue>) dataList);
            }
        });
    }

    public void loadProducts() {
        homeApi.getFrontPageProducts(homeView.getUserId(), new HomeListener() {
            @Override
            public void onSuccess(ArrayList<?> dataList) {
                homeView.showProducts((ArrayList<AccountInfo>) dataList);
            }
        });
    }

    public void loadInvestList() {
        // Unlike the home requests, the invest requests take no user id.
        investApi.getRegLendProducts(new InvestListener() {
            @Override
            public void onSuccess(ArrayList<?> dataList) {
                investView.showItems((ArrayList<AccountInfo>) dataList);
            }
        });
    }

    /** The header marquee starts flipping in startNewestMarquee, once the investments are in. */
    public void loadInvestRecords() {
        investApi.getNewestLendIntents(new InvestListener() {
            @Override
            public void onSuccess(ArrayList<?> dataList) {
                investView.showNewestInvestments((ArrayList<LabelCode>) dataList);
                investView.startNewestMarquee("");
            }
        });
    }

    /**
     * Inner, not static, so onFailure reaches the enclosing loader's homeView; each subclass adds
     * only onSuccess.
     */
    private abstract class HomeListener implements ResultListener {
        /** errorMessage is the whole reply; the view gets its text. */
        @Override
        public void onFailure(String errorMessage) {
            // The reply is parsed as XML, and the text is read as strText inside its cdoReturn
            // entry.
            homeView.showMessage(CDO.fromXML(errorMessage).getCDOValue("cdoReturn").getStringValue("strText"));
        }
    }

    private abstract class InvestListener implements ResultListener {
        @Override
        public void onFailure(String errorMessage) {
            // Unlike the home failure, the reply goes to the view as it came, unparsed.
            investView.showLoadFailure(errorMessage);
        }
    }
}
