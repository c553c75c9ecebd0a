package com.valnora.sensor.blev3;

public final class R {
    private R(){}
}
