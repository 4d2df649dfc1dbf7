/*
 * Provides three transformers that move a request onto the io scheduler and deliver its result on
 * the main thread. Two of them also convert every error to an ApiException. _io_main()
 * additionally unwraps ApiResult, so its subscribers see either data or an ApiException.
 * toApiException() is the error mapper they share.
 */
package com.calsalio.basic.base.helper;

import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.model.ApiResult;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Transformers for request observables: the request runs on the io scheduler and its result is
 * delivered on the main thread.
 */
public class RxSchedulers {

    /**
     * Code of a successful ApiResult.
     */
    private static final int SUCCESS = 0;
    /**
     * Code given to failures that carry no server code (network, parsing).
     */
    private static final int NOCODE = -1;

    /**
     * Scheduling only: values and errors pass through unchanged.
     */
    public static <T> Observable.Transformer<T, T> io_main() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                // unsubscribeOn(io) keeps unsubscription work off the main thread.
                return observable.subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Scheduling as io_main(), the whole ApiResult is delivered; any error arrives as an
     * ApiException.
     */
    public static <T> Observable.Transformer<T, T> apply_io_main() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                // Errors are mapped before observeOn, so the conversion runs on the io thread and
                // the subscriber only ever receives an ApiException.
                return observable.subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .onErrorResumeNext(RxSchedulers.<T>toApiException())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Unwraps the data of a successful ApiResult (code 0). A result with another code, a missing
     * result, and any error arrive as an ApiException carrying the code and message.
     */
    public static <T> Observable.Transformer<ApiResult<T>, T> _io_main() {
        return new Observable.Transformer<ApiResult<T>, T>() {
            @Override
            public Observable<T> call(Observable<ApiResult<T>> observable) {
                // The error mapper comes after map(), so ApiExceptions thrown there are passed on
                // unchanged rather than rewrapped. The scheduling is otherwise the same as in
                // apply_io_main().
                return observable.subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .map(new Func1<ApiResult<T>, T>() {
                            @Override
                            public T call(ApiResult<T> result) {
                                // A null result becomes ApiException(-1, "result is null").
                                if (result == null) {
                                    throw new ApiException(NOCODE, "result is null");
                                }
                                // Only code 0 yields getData(), which may itself be null. For
                                // example, code 1001 with msg "expired" becomes ApiException(1001,
                                // "expired").
                                if (result.getCode() != SUCCESS) {
                                    throw new ApiException(result.getCode(), result.getMsg());
                                }
                                return result.getData();
                            }
                        })
                        .onErrorResumeNext(RxSchedulers.<T>toApiException())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    private static <T> Func1<Throwable, Observable<T>> toApiException() {
        return new Func1<Throwable, Observable<T>>() {
            @Override
            public Observable<T> call(Throwable throwable) {
                // Errors that are already ApiExceptions pass through unchanged, so their server
                // code is kept.
                if (throwable instanceof ApiException) {
                    return Observable.error(throwable);
                }
                // A throwable without a message uses toString(); a bare IOException, for example,
                // gives "java.io.IOException". The original throwable is kept as the cause.
                String msg = throwable.getMessage() != null ? throwable.getMessage() : throwable.toString();
                return Observable.error(new ApiException(NOCODE, msg, throwable));
            }
        };
    }
}
