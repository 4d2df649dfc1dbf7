package com.calsalio.thirdlogin.model;

import java.io.Serializable;

/**
 * Answer of the third-party account query (user/third/query) for a thirdId and login type.
 */
public class QueryResult implements Serializable {
}
