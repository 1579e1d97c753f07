package demo;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/** Raises an exception in a request, for the handlers that report exceptions. */
@RestController
public class FailController {

    @GetMapping("/fail")
    public String fail(@RequestParam(defaultValue = "failed on purpose") String reason) {
        throw new IllegalStateException(reason);
    }
}
