package org.zenritec.sentinel.base.model;

import com.alibaba.csp.sentinel.slots.block.authority.AuthorityRule;
import com.alibaba.csp.sentinel.slots.block.authority.AuthorityRuleManager;
import com.alibaba.csp.sentinel.slots.block.degrade.DegradeRule;
import com.alibaba.csp.sentinel.slots.block.degrade.DegradeRuleManager;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRule;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRuleManager;
import com.alibaba.csp.sentinel.slots.block.flow.param.ParamFlowRule;
import com.alibaba.csp.sentinel.slots.block.flow.param.ParamFlowRuleManager;
import com.alibaba.csp.sentinel.slots.system.SystemRule;
import com.alibaba.csp.sentinel.slots.system.SystemRuleManager;

import java.util.List;

/** The rules Sentinel holds now, by kind. */
public class SentinelRule {

    public List<FlowRule> getFlowRules() {
        return FlowRuleManager.getRules();
    }

    public List<DegradeRule> getDegradeRules() {
        return DegradeRuleManager.getRules();
    }

    public List<SystemRule> getSystemRules() {
        return SystemRuleManager.getRules();
    }

    public List<AuthorityRule> getAuthorityRules() {
        return AuthorityRuleManager.getRules();
    }

    public List<ParamFlowRule> getParamFlowRules() {
        return ParamFlowRuleManager.getRules();
    }
}
