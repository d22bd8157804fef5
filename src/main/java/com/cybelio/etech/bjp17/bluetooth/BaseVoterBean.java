// Base type of the voter beans handed to the Bluetooth slip printing.
package com.cybelio.etech.bjp17.bluetooth;

public class BaseVoterBean {
}
