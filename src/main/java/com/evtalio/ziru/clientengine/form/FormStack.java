/*
 * Ordered list of open forms, used as a stack by FormManager: index 0 is the bottom and the last
 * element is the visible top. Callers push with addForm, and pop either by index or by identity.
 */
package com.evtalio.ziru.clientengine.form;

import com.evtalio.ziru.clientengine.view.ZiRuForm;

import java.util.ArrayList;

/**
 * 对当前的Form的内存管理
 */

public class FormStack {

    public ArrayList<ZiRuForm> forms = new ArrayList<>();

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to size-1.
     */
    public ZiRuForm removeAt(int index) {
        return forms.remove(index);
    }

    public ZiRuForm findByUrl(String url) {
        ZiRuForm matchedForm = null;
        for (int i = 0; i < getSize(); i++) {
            ZiRuForm form = forms.get(i);
            // Matches against getMutileFormUrls, not the origin URL, and returns the lowest match
            // or null.
            if (url.equals(form.getMutileFormUrls())) {
                matchedForm = form;
                break;
            }
        }
        return matchedForm;
    }


    public void clearForms() {
        forms.clear();
    }

    public void addForm(ZiRuForm clientFormImpl) {
        forms.add(clientFormImpl);
    }

    public int getSize() {
        return forms.size();
    }

    /**
     * Removes only the first occurrence, compared with equals.
     */
    public void removeForm(ZiRuForm clientFormImpl) {
        forms.remove(clientFormImpl);
    }

    public ZiRuForm getForm(int i) {
        return forms.get(i);
    }

    /**
     * Returns null on an empty stack, which callers such as handleBackKey do not check.
     */
    public ZiRuForm getTop() {
        if (forms.size() > 0) {
            return forms.get(forms.size() - 1);
        } else {
            return null;
        }
    }
}
