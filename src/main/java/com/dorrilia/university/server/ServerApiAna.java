/*
 * Supplies an observable that reports success without any network call, plus helpers that read a
 * JSON file from assets as one string. addRyxx ignores its map, emits a single BaseDataResult with
 * status GETDATA_OK and completes; it goes through the same transformer as the network calls in
 * ServerApi. getJsonDataFromAssetsConfig opens the asset and hands the stream to
 * convertStreamToString.
 */
package com.dorrilia.university.server;

import android.content.Context;

import com.ba.baselibrary.bean.BaseDataResult;
import com.ba.baselibrary.conf.Constant;
import com.ba.baselibrary.server.BaseApi;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Scanner;

public class ServerApiAna extends BaseApi {

    Context context;

    public ServerApiAna(Context context){
        this.context = context;
    }

    /**
     * Builds a new instance on every call; nothing is cached.
     */
    public static ServerApiAna getInstance(Context context){
        return new ServerApiAna(context);
    }

    public static Observable<BaseDataResult> addRyxx(final Map<String,Object> map) {
        return  Observable.create(new ObservableOnSubscribe<BaseDataResult>() {
            @Override
            public void subscribe(ObservableEmitter<BaseDataResult> emitter) throws Exception {
                BaseDataResult result = new BaseDataResult();
                result.setStatus(Constant.GETDATA_OK);
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).compose(BaseApi.<BaseDataResult>serverApiTransformer());
    }

    public static String getJsonDataFromAssetsConfig(Context context, String fileNameUrl) {
        try {
            // ".json" is appended, so "config" opens assets/config.json; a missing file is printed
            // and null is returned.
            InputStream is = context.getAssets().open(fileNameUrl + ".json");
            return convertStreamToString(is);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String convertStreamToString(InputStream is) {
        String str = null;
        try {
            // The "\\A" delimiter matches only the start of input, so next() returns the whole
            // stream; an empty file makes hasNext false and gives null.
            Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
            str = s.hasNext() ? s.next() : null;
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str;
    }
}
