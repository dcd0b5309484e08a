package com.cyleno.core.api;

/**
 * A service registered in the default lookup: {@code initialize()} runs after a lottery is opened,
 * {@code terminate()} before it is closed, while it is still current.
 */
public interface LotteryService {

    void initialize();

    void terminate();
}
