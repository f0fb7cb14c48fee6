package com.evmero.redgreen;

import com.evmero.redgreen.model.Response_New;

public interface OnremoveAppData {

    /**
     * Callback that receives a single Response_New item.
     */
    public void removeAppData(Response_New appListPojo);

}
