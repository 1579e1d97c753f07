/*
 * Loads the console HTML once when the controller is built, with the base path filled in, and
 * serves that same string on every GET. A POST to login checks the posted username and password
 * against the one configured UserInfo. On a match it answers with a Set-Cookie header that carries
 * the user's token, scoped to the console path under the base path.
 */
package org.zenritec.monitor.console.ui;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;

import org.springframework.core.io.ClassPathResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseCookie;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StreamUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.zenritec.monitor.console.model.UserInfo;

/**
 * Serves the console page and logs the console user in: on success the browser gets the user's
 * token as a cookie, which the application controllers ask for.
 */
@RestController
@RequestMapping(AbstractUiController.CONSOLE_PATH)
public abstract class AbstractUiController {

    static final String CONSOLE_PATH = "/console";
    static final String TOKEN_COOKIE = "console-token";

    private final String basePath;
    private final UserInfo userInfo;
    private final String page;

    protected AbstractUiController(String basePath, UserInfo userInfo) {
        // A null base path becomes empty, so neither the page nor the cookie path ever holds the
        // text null; e.g. base path /app gives cookie path /app/console.
        this.basePath = basePath == null ? "" : basePath;
        this.userInfo = userInfo;
        try {
            // Every {{basePath}} is replaced here, so the page never changes after construction,
            // and an unreadable resource fails the bean at start-up instead of on the first
            // request.
            this.page = StreamUtils.copyToString(new ClassPathResource("META-INF/monitor/console.html").getInputStream(),
                    StandardCharsets.UTF_8).replace("{{basePath}}", this.basePath);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @GetMapping(produces = MediaType.TEXT_HTML_VALUE)
    public String page() {
        return page;
    }

    @PostMapping("/login")
    public ResponseEntity<Void> login(@RequestBody Map<String, String> login) {
        // No configured token means no login is needed: the request succeeds and no cookie is set.
        if (userInfo.getUsernameToken() == null) {
            return ResponseEntity.ok().build();
        }
        if (!userInfo.getUsername().equals(login.get("username"))
                || !Objects.equals(userInfo.getPassword(), login.get("password"))) {
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).build();
        }
        // httpOnly keeps the token away from page scripts, and the path limits the browser to
        // sending it back only on requests under the console path.
        ResponseCookie cookie = ResponseCookie.from(TOKEN_COOKIE, userInfo.getUsernameToken())
                .path(basePath + CONSOLE_PATH).httpOnly(true).build();
        return ResponseEntity.ok().header(HttpHeaders.SET_COOKIE, cookie.toString()).build();
    }
}
