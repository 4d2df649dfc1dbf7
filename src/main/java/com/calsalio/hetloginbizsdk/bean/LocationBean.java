package com.calsalio.hetloginbizsdk.bean;

import java.io.Serializable;

/**
 * Location the cloud answers for a city name (app/env/location).
 */
public class LocationBean implements Serializable {
}
