/*
 * Keeps the JavaFX HostServices in a static holder set by init. getInstance returns null until
 * init is called, and each later init replaces the holder.
 */
package com.evtator.dv.util;

import javafx.application.HostServices;

public class HostServiceProvider {
  private static HostServiceProvider instance;
  private final HostServices hostServices;

  public static void init(HostServices hostServices) {
    instance = new HostServiceProvider(hostServices);
  }

  public static HostServiceProvider getInstance() {
    return instance;
  }

  public HostServiceProvider(HostServices hostServices) {
    this.hostServices = hostServices;
  }

  public HostServices getHostServices() {
    return hostServices;
  }
}
