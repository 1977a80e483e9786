/*
 * Supplies a Date; unlike the other services, it takes no login.
 */
package com.garverel.webdata.service;

import java.util.Date;

public interface TimeService {
    Date getDate();
}
