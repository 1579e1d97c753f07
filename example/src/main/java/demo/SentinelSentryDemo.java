/*
 * A REST controller that also declares a bean. Its fail endpoint always throws, so every call ends
 * in an error response. The flow rule source is created only when the property is set, and it
 * registers its parsed rules with Sentinel's flow rule manager.
 */
package demo;

import com.alibaba.csp.sentinel.datasource.FileRefreshableDataSource;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRule;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRuleManager;
import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/** GET /fail raises an exception; Sentinel flow rules come from the JSON file at demo.sentinel.flow-rules. */
@RestController
public class SentinelSentryDemo {

    @GetMapping("/fail")
    public String fail(@RequestParam(defaultValue = "failed on purpose") String reason) {
        // The exception message is the reason parameter, or the default text when none is given.
        throw new IllegalStateException(reason);
    }

    @Bean
    @ConditionalOnProperty("demo.sentinel.flow-rules")
    public FileRefreshableDataSource<List<FlowRule>> flowRuleDataSource(@Value("${demo.sentinel.flow-rules}") File file)
            throws FileNotFoundException {
        // The data source re-reads the file when it changes, and each text is parsed as a JSON
        // array of FlowRule.
        FileRefreshableDataSource<List<FlowRule>> source = new FileRefreshableDataSource<>(file,
                text -> JSON.parseArray(text, FlowRule.class));
        // Binding the manager to the source's property makes every later reload replace the active
        // flow rules.
        FlowRuleManager.register2Property(source.getProperty());
        return source;
    }
}
