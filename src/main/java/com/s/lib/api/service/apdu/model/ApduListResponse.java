/*
 * Extends ApduResponse with a list of reply strings. ApduServiceImpl sets the list only together
 * with STATUS_OK, so it stays null on failure.
 */
package com.s.lib.api.service.apdu.model;

import java.util.List;

/**
 * 可以返回多串结果返回值
 */
public class ApduListResponse extends ApduResponse  {

    private List<String> responseList;

    public List<String> getResponseList() {
        return responseList;
    }

    public void setResponseList(List<String> responseList) {
        this.responseList = responseList;
    }
}
