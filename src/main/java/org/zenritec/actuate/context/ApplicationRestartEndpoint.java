package org.zenritec.actuate.context;

import java.util.Collections;
import java.util.Map;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.actuate.endpoint.annotation.Endpoint;
import org.springframework.boot.actuate.endpoint.annotation.WriteOperation;
import org.springframework.boot.context.event.ApplicationStartedEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.integration.monitor.IntegrationMBeanExporter;
import org.springframework.jmx.export.MBeanExporter;

/**
 * Restarts the application with the arguments it was started with; its pause and resume
 * endpoints stop and start the context's lifecycle.
 */
@Endpoint(id = "restart", enableByDefault = false)
public class ApplicationRestartEndpoint implements ApplicationListener<ApplicationStartedEvent> {

    private static final long STOP_TIMEOUT_MILLIS = 5000;

    private ConfigurableApplicationContext context;
    private SpringApplication application;
    private String[] args;
    private MBeanExporter integrationMBeanExporter;

    @Override
    public void onApplicationEvent(ApplicationStartedEvent event) {
        this.context = event.getApplicationContext();
        this.application = event.getSpringApplication();
        this.args = event.getArgs();
    }

    /**
     * The Spring Integration MBean exporter, whose active components are stopped before a restart;
     * typed by its superclass, as Spring Integration may be absent.
     */
    public void setIntegrationMBeanExporter(MBeanExporter integrationMBeanExporter) {
        this.integrationMBeanExporter = integrationMBeanExporter;
    }

    @WriteOperation
    public Map<String, String> restart() {
        Thread thread = new Thread(this::doRestart, "restart");
        thread.setContextClassLoader(getClass().getClassLoader());
        thread.setDaemon(false);
        thread.start();
        return Collections.singletonMap("message", "Restarting");
    }

    /** Closes the context and runs the application again; @return the new context */
    public synchronized ConfigurableApplicationContext doRestart() {
        if (context == null) {
            return null;
        }
        if (integrationMBeanExporter != null) {
            ((IntegrationMBeanExporter) integrationMBeanExporter).stopActiveComponents(STOP_TIMEOUT_MILLIS);
        }
        context.close();
        return application.run(args);
    }

    public boolean isRunning() {
        return context != null && context.isRunning();
    }

    public PauseEndpoint getPauseEndpoint() {
        return new PauseEndpoint();
    }

    public ResumeEndpoint getResumeEndpoint() {
        return new ResumeEndpoint();
    }

    /** Stops the context's lifecycle; false when it was not running. */
    @Endpoint(id = "pause", enableByDefault = false)
    public class PauseEndpoint {

        @WriteOperation
        public Boolean pause() {
            if (!isRunning()) {
                return false;
            }
            context.stop();
            return true;
        }
    }

    /** Starts the context's lifecycle again; false when it was running. */
    @Endpoint(id = "resume", enableByDefault = false)
    public class ResumeEndpoint {

        @WriteOperation
        public Boolean resume() {
            if (context == null || isRunning()) {
                return false;
            }
            context.start();
            return true;
        }
    }
}
