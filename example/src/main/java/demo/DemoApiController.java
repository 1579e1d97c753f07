/*
 * A remote API controller whose POST /api/users requires a token request parameter and answers
 * with the request body unchanged.
 */
package demo;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.zenritec.core.web.remote.annotation.RemoteApiController;

@RemoteApiController
public class DemoApiController {

    @PostMapping("/api/users")
    public String create(@RequestParam String token, @RequestBody String user) {
        return user;
    }
}
