/*
 * Sets up Sentry error reporting at startup when management.export.sentry.enabled is true. After
 * injection, init works out the app name, group and team and publishes tags and a trace package as
 * system properties. If no DSN is configured, it uses the Sentry web API with a bearer token to
 * find or create a team, a project and a named client key, and takes that key's public DSN. It
 * then fills in SentryExceptionHandler's static settings and calls Sentry.init. Any failure
 * disables the handler and is logged, so the application still starts.
 */
package org.zenritec.actuate.autoconfigure.tracing;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.sentry.Sentry;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.Environment;
import org.zenritec.autoconfigure.application.ApplicationInfoProperties;
import org.zenritec.commons.constants.SystemPropertiesConstants;
import org.zenritec.monitor.sentry.HttpUtil;
import org.zenritec.monitor.sentry.SentryExceptionHandler;
import org.zenritec.sdk.toolkit.http.HttpResponseStatusEnum;
import org.zenritec.sdk.toolkit.text.ConcurrentDateFormat;
import org.zenritec.sdk.toolkit.util.collection.CollUtil;
import org.zenritec.sdk.toolkit.util.lang.StrUtil;

@SpringBootConfiguration
@ConditionalOnClass({ ObjectMapper.class, Sentry.class })
@ConditionalOnProperty(name = "management.export.sentry.enabled", havingValue = "true")
public class SentryAutoConfiguration {
    private Logger log = LoggerFactory.getLogger(getClass());
    private ApplicationInfoProperties applicationInfoProperties;
    private Environment environment;

    // Resolved by the name sentryProperties, which is the bean declared below; field injection is
    // done before init runs.
    @Resource
    private SentryProperties sentryProperties;

    public SentryAutoConfiguration(ApplicationInfoProperties applicationInfoProperties,
            Environment environment) {
        this.applicationInfoProperties = applicationInfoProperties;
        this.environment = environment;
    }

    // Holds every management.export.sentry.* value read here: host, organization, authToken, team
    // and dsn.
    @Bean
    @ConfigurationProperties(prefix = "management.export.sentry")
    protected SentryProperties sentryProperties() {
        return new SentryProperties();
    }

    // Its static settings (release, environment, env, enabled) are set by init, not here.
    @Bean
    public SentryExceptionHandler sentryExceptionHandler() {
        return new SentryExceptionHandler();
    }

    // Runs once after construction and field injection. The early returns inside the try skip the
    // handler setup and Sentry.init, so Sentry stays unstarted.
    @PostConstruct
    public void init() throws IOException {
        try {
            ObjectMapper objectMapper = new ObjectMapper();

            // Environment variables win over application settings. For example, with SERVICE_NAME
            // unset and the application name order, appName is order. A variable that is set but
            // empty is used as is.
            String appName = System.getenv()
                    .getOrDefault("SERVICE_NAME", applicationInfoProperties.getName());
            String group = System.getenv()
                    .getOrDefault("SERVICE_GROUP", applicationInfoProperties.getGroup());
            // An empty team setting falls back to the group, so team and group can be equal.
            String team = StrUtil.isEmpty(sentryProperties.getTeam()) ? group : sentryProperties.getTeam();

            // Produces two comma-joined tags, start_time:<JVM start> and jvm:<VM
            // name+vendor+version>. The date pattern uses hyphens between time fields, so the only
            // colon in each tag is the key separator, and double quotes are stripped from the JVM
            // text.
            System.setProperty(
                    SystemPropertiesConstants.Zodiac.SENTRY_TAGS,
                    Arrays.asList(
                            String.format(
                                    "%s:%s",
                                    "start_time",
                                    new ConcurrentDateFormat("yyyy-MM-dd'T'HH-mm-ss.SSSZ")
                                            .simpleDateFormat()
                                            .format(
                                                    new Date(
                                                            ManagementFactory.getRuntimeMXBean()
                                                                    .getStartTime()))),
                            String.format(
                                    "%s:%s",
                                    "jvm",
                                    (ManagementFactory.getRuntimeMXBean().getVmName()
                                                    + ManagementFactory.getRuntimeMXBean()
                                                            .getVmVendor()
                                                    + ManagementFactory.getRuntimeMXBean()
                                                            .getVmVersion())
                                            .replaceAll("\"", ""))).stream()
                            .collect(Collectors.joining(",")));

            // Joined with dots; for example, team pay, group core and app order give
            // pay.core.order.
            System.setProperty(
                    SystemPropertiesConstants.Zodiac.SENTRY_TRACE_PACKAGES,
                    String.format("%s.%s.%s", team, group, appName));

            // Provisioning runs only without a configured DSN; a DSN from settings goes straight
            // to Sentry.init.
            if (StrUtil.isEmpty(sentryProperties.getDsn())) {
                // Project names join team and app with a hyphen, for example pay-order.
                String project = team + "-" + appName;

                // Five Sentry API paths under host and organization: team lookup, team creation,
                // project lookup, project creation under the team, and the project's client key
                // list, which also takes POST to create a key.
                String getTeamUrl = String
                        .format(
                                "%s/api/0/teams/%s/%s/",
                                sentryProperties.getHost(),
                                sentryProperties.getOrganization(),
                                team);
                String createTeamUrl = String
                        .format(
                                "%s/api/0/organizations/%s/teams/",
                                sentryProperties.getHost(),
                                sentryProperties.getOrganization());

                String getProjectUrl = String
                        .format(
                                "%s/api/0/projects/%s/%s/",
                                sentryProperties.getHost(),
                                sentryProperties.getOrganization(),
                                project);
                String createProjectUrl = String
                        .format(
                                "%s/api/0/teams/%s/%s/projects/",
                                sentryProperties.getHost(),
                                sentryProperties.getOrganization(),
                                team);

                String getClientKeyUrl = String
                        .format(
                                "%s/api/0/projects/%s/%s/keys/",
                                sentryProperties.getHost(),
                                sentryProperties.getOrganization(),
                                project);

                // GET calls carry only the bearer token, while POST calls also declare a JSON
                // body.
                Map<String, String> headerForGet = CollUtil.map(4);
                Map<String, String> headerForPost = CollUtil.map(4);
                headerForGet.put("Authorization", "Bearer " + sentryProperties.getAuthToken());
                headerForPost.put("Authorization", "Bearer " + sentryProperties.getAuthToken());
                headerForPost.put("Content-Type", "application/json");

                HttpUtil.Response getTeamResponse = HttpUtil
                        .send("GET", new URL(getTeamUrl), headerForGet, null, 10000);
                // Only 404 triggers creation; any other status, including errors, falls through to
                // the project lookup.
                if (getTeamResponse.getStatus() == HttpResponseStatusEnum.NOT_FOUND.value()) {
                    log.warn("team {} not exit. Will create a new one", team);
                    Map<String, String> body = CollUtil.map();
                    body.put("name", team);
                    HttpUtil.Response createTeamResponse = HttpUtil
                            .send(
                                    "POST",
                                    new URL(createTeamUrl),
                                    headerForPost,
                                    objectMapper.writeValueAsBytes(body),
                                    10000);
                    // Any status other than 201 stops init here.
                    if (createTeamResponse.getStatus() != HttpResponseStatusEnum.CREATED
                            .value()) {
                        log.error(
                                "error while create team {}. {}",
                                team,
                                createTeamResponse.getBody());
                        return;
                    }
                }
                HttpUtil.Response getProjectResponse = HttpUtil
                        .send("GET", new URL(getProjectUrl), headerForGet, null, 10000);
                // Same pattern as the team: create only on 404, and abandon init unless creation
                // returns 201.
                if (getProjectResponse.getStatus() == HttpResponseStatusEnum.NOT_FOUND.value()) {
                    log.warn("project {} not exit. Will create a new one", project);
                    Map<String, String> body = CollUtil.map();
                    body.put("name", project);
                    body.put("platform", "java");
                    HttpUtil.Response createProjectResponse = HttpUtil
                            .send(
                                    "POST",
                                    new URL(createProjectUrl),
                                    headerForPost,
                                    objectMapper.writeValueAsBytes(body),
                                    10000);
                    if (createProjectResponse.getStatus() != HttpResponseStatusEnum.CREATED
                            .value()) {
                        log.error(
                                "error while create project {}. {}",
                                project,
                                createProjectResponse.getBody());
                        return;
                    }
                }
                HttpUtil.Response getClientKeyResponse = HttpUtil
                        .send("GET", new URL(getClientKeyUrl), headerForGet, null, 10000);
                // For example, team pay and project pay-order give the key name
                // auto-pay-pay-order.
                String clientKeyName = String.format("auto-%s-%s", team, project);
                Optional clientKey;
                // The key list is accepted with 200 or 201; any other status ends init.
                if (getClientKeyResponse.getStatus() != HttpResponseStatusEnum.OK.value()
                        && getClientKeyResponse.getStatus() != HttpResponseStatusEnum.CREATED
                                .value()) {
                    log
                            .error(
                                    "error while get ClientKey of project {}. {}",
                                    project,
                                    getClientKeyResponse.getBody());
                    return;
                }
                // The body is a JSON array of key objects, and a key matches on its name field.
                List clientKeys = objectMapper
                        .readValue(getClientKeyResponse.getBody(), List.class);
                clientKey = clientKeys.stream().filter(element -> {
                    Map map = (Map) element;
                    return map.get("name").toString().equals(clientKeyName);
                }).findFirst();
                // A new key is created only when none has the expected name, so later starts reuse
                // the same key.
                if (!clientKey.isPresent()) {
                    Map<String, String> body = CollUtil.map();
                    body.put("name", clientKeyName);
                    HttpUtil.Response createClientKeyResponse = HttpUtil
                            .send(
                                    "POST",
                                    new URL(getClientKeyUrl),
                                    headerForPost,
                                    objectMapper.writeValueAsBytes(body),
                                    10000);
                    if (createClientKeyResponse.getStatus() != HttpResponseStatusEnum.CREATED
                            .value()) {
                        log
                                .error(
                                        "error while ClientKey for project {}. {}",
                                        project,
                                        createClientKeyResponse.getBody());
                        return;
                    }
                }
                // The list is read again so that a key created just above is included.
                getClientKeyResponse = HttpUtil
                        .send("GET", new URL(getClientKeyUrl), headerForGet, null, 10000);
                if (getClientKeyResponse.getStatus() != HttpResponseStatusEnum.OK.value()) {
                    log
                            .error(
                                    "error while get ClientKey of project {}. {}",
                                    project,
                                    getClientKeyResponse.getBody());
                }
                // get throws NoSuchElementException when no key has the name; the outer catch then
                // disables Sentry.
                Map foundClientKey = (Map) objectMapper
                        .readValue(getClientKeyResponse.getBody(), List.class).stream()
                                .filter(element -> {
                                    Map map = (Map) element;
                                    return map.get("name").toString().equals(clientKeyName);
                                }).findFirst().get();
                Map dsnMap = (Map) foundClientKey.get("dsn");
                // The key's dsn.public value becomes the DSN that Sentry.init uses below.
                sentryProperties.setDsn(dsnMap.get("public").toString());
            }

            // Release is appName@<GIT_COMMIT>, or appName@<application version> when that variable
            // is absent.
            String gitCommit = System.getenv("GIT_COMMIT");
            SentryExceptionHandler
                    .setRelease(
                            appName
                                    + "@"
                                    + (gitCommit != null ? gitCommit : applicationInfoProperties.getVersion()));
            // The active profile is upper-cased, for example prod becomes PROD.
            SentryExceptionHandler
                    .setEnvironment(applicationInfoProperties.getProfiles().getActive().toUpperCase());
            SentryExceptionHandler.setEnv(environment);
            // The handler is enabled only after release, environment and env are all set.
            SentryExceptionHandler.setEnabled(true);

            Sentry.init(sentryProperties.getDsn());
        } catch (Throwable t) {
            SentryExceptionHandler.setEnabled(false);
            log.error("初始话 Sentry 失败", t);
        }
    }
}
