package com.calsalio.basic.model;

import java.io.Serializable;
import java.util.List;

/**
 * <p>描述：分页接口返回的公共外层结构</p>
 * Paged cloud replies have the form
 * {"code":0,"msg":"...","data":{"pager":{"pageIndex":1,"pageRows":20,"totalRows":35,
 * "hasNextPage":true},"list":[...]}}. As in ApiResult, code 0 means success. A caller that wants
 * every item asks for pageIndex + 1 while pager.hasNextPage is true.
 */
public class PagerApiResult<T> implements Serializable {

    private int code;
    private String msg;
    private PagerData<T> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public PagerData<T> getData() {
        return data;
    }

    /**
     * True when the server answered with code 0.
     */
    public boolean isOk() {
        return code == 0;
    }

    public static class PagerData<T> implements Serializable {
        private Pager pager;
        private List<T> list;

        public Pager getPager() {
            return pager;
        }

        public List<T> getList() {
            return list;
        }
    }

    public static class Pager implements Serializable {
        private boolean hasNextPage;

        public boolean isHasNextPage() {
            return hasNextPage;
        }
    }

    @Override
    public String toString() {
        return "PagerApiResult{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", list=" + (data == null ? null : data.list) +
                '}';
    }
}
