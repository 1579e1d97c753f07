package org.zenritec.monitor.console.ui;

import org.zenritec.monitor.console.model.UserInfo;

/** The console page in a servlet web application. */
public class UiServletController extends AbstractUiController {

    public UiServletController(String contextPath, UserInfo userInfo) {
        super(contextPath, userInfo);
    }
}
