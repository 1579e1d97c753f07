package org.zenritec.monitor.console.ui;

import org.zenritec.monitor.console.model.UserInfo;

/** The console page in a reactive web application. */
public class UiReactiveController extends AbstractUiController {

    public UiReactiveController(String basePath, UserInfo userInfo) {
        super(basePath, userInfo);
    }
}
