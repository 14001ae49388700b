/*
 * Builds the GET for one pili's detail from its id.
 */
package com.dorrorex.pilipili.core.api2;

import com.dorrorex.pilipili.core.exception.WrappedException;
import com.dorrorex.pilipili.core.request.JsonRequest;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

class PiliDetailRequest  extends JsonRequest {

   final PiliActionManager owner;
    PiliDetailRequest(PiliActionManager owner){
        this.owner=owner;
    }
    @Override
    protected HttpUriRequest buildRequest(Object... params) throws WrappedException {
        HttpUriRequest request =null;
        // params[0] is joined by string concatenation as is, so an id of 42 gives the prefix
        // followed by 42.json.
        request = new HttpGet(PiliActionManager.PILI_DETAIL_URL_PREFIX+params[0]+".json");
        return request;
    }
}
