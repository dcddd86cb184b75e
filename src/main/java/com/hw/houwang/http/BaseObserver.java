/*
 * Base RxJava Observer whose subscribe and complete callbacks do nothing and whose onError logs
 * the throwable's toString; subclasses supply onNext.
 */
package com.hw.houwang.http;

import com.github.shadowsocks.utils.LogUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class BaseObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
        LogUtils.loge(e.toString());
    }

    @Override
    public void onComplete() {
    }

}
