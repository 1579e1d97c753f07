package demo;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class DemoController {

    @GetMapping("/demo/login")
    public String login(@RequestParam String username, @RequestParam String password) {
        return "password=" + password + " accepted for " + username;
    }
}
