/*
 * Provides the shared actuator security beans. The bundled PEM file feeds a public-key supplier,
 * and that supplier feeds the RSA encoder. The configured access token, or a generated one, feeds
 * the raw-token supplier, whose output the encrypted-token supplier encodes. Every bean backs off
 * when a matching bean already exists, by name or by type, so an application can replace any link.
 * The simple and Spring Security configurations consume the properties, helper and raw-token
 * supplier.
 */
package org.zenritec.actuate.autoconfigure.security;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Scanner;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.actuate.autoconfigure.endpoint.web.WebEndpointProperties;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.core.io.ClassPathResource;
import org.zenritec.actuate.autoconfigure.security.condition.ConditionalOnEndpointsSecurityEnabled;
import org.zenritec.actuate.util.ActuatorHelper;
import org.zenritec.commons.security.token.TokenEncoder;
import org.zenritec.commons.security.token.TokenGenerator;
import org.zenritec.sdk.toolkit.util.lang.StrUtil;

/**
 * Shared actuator beans: the login token, its generator, and an RSA encoder built from the bundled
 * public key.
 */
@ConditionalOnEndpointsSecurityEnabled
@SpringBootConfiguration( proxyBeanMethods = true )
public class ActuatorSecurityAutoConfiguration {
    private final static Logger LOGGER = LoggerFactory.getLogger( ActuatorSecurityAutoConfiguration.class );

    /** 用于配置 actuator认证方式 */
    @Bean
    @ConditionalOnMissingBean
    @ConfigurationProperties( prefix = "management.endpoints.security" )
    protected ManagementEnpointsSecurityProperties managementActuatorSecurityProperties() {
        return new ManagementEnpointsSecurityProperties();
    }

    @Bean
    @ConditionalOnMissingBean
    protected ActuatorHelper actuatorHelper(WebEndpointProperties webEndpointProperties) {
        return new ActuatorHelper( webEndpointProperties );
    }

    /** 生成token的bean， actuator使用 */
    @Bean( name = "actuatorTokenGenerator" )
    @ConditionalOnMissingBean( name = "actuatorTokenGenerator" )
    protected TokenGenerator actuatorTokenGenerator() {
        return new TokenGenerator.DefaultTokenGenerator();
    }

    /** 生成公钥的构造器，actuator使用 */
    @Bean( name = "actuatorTokenPublicKeyProvider" )
    @ConditionalOnMissingBean( name = "actuatorTokenPublicKeyProvider" )
    protected Supplier<String> actuatorTokenPublicKeyProvider() {
        // The supplier rereads the classpath file on each get() and returns a string of the form
        // name:key, where the name part is always default.
        return () -> {
            ClassPathResource resource = new ClassPathResource( "/META-INF/actuator/default.pem" );
            // Example: a file whose lines are the BEGIN marker, AAA, BBB and the END marker yields
            // default:AAABBB. Lines are trimmed and joined with no separator.
            StringBuilder builder = new StringBuilder( "default" );
            builder.append( ":" );
            try ( Scanner scanner = new Scanner( new InputStreamReader( resource.getInputStream() ) ) ) {
                while ( scanner.hasNext() ) {
                    String line = scanner.nextLine().trim();
                    if ( "-----BEGIN PUBLIC KEY-----".equals( line ) ) {
                        continue;
                    }
                    if ( "-----END PUBLIC KEY-----".equals( line ) ) {
                        break;
                    }
                    builder.append( line );
                }
            } catch ( IOException e ) {
                // A read failure surfaces only when get() is called, which happens while
                // actuatorTokenEncoder is created, so an unreadable key file stops that bean from
                // being built.
                throw new IllegalArgumentException( e );
            }
            return builder.toString();
        };
    }

    /**
     * 生成用于加密token的bean， actuator使用。
     * 所需加密token = actuatorTokenGenerator.generate()
     */
    @Bean( name = "actuatorTokenEncoder" )
    @ConditionalOnMissingBean( name = "actuatorTokenEncoder" )
    protected TokenEncoder actuatorTokenEncoder(
        @Qualifier( "actuatorTokenPublicKeyProvider" ) Supplier<String> actuatorTokenPublicKeyProvider) {
        // The key is read once, at bean creation, not once per encryption.
        String publicKey = actuatorTokenPublicKeyProvider.get();
        // A limit of 2 splits only at the first colon, so default:AAABBB gives default and AAABBB.
        // A string with no colon gives one element and is rejected below.
        String[] publicKeyArray = publicKey.split( ":", 2 );
        if ( publicKeyArray.length != 2 ) {
            throw new IllegalArgumentException( "Illegal public key format" );
        }
        return new TokenEncoder.RSAEncoder( publicKeyArray[0], publicKeyArray[1] );
    }

    /**
     * 构造actuator用于登录的token的bean，假如未指定token，
     * 则会调用actuatorTokenGenerator动态生成
     */
    @Bean( name = "actuatorRowTokenProvider" )
    @ConditionalOnMissingBean( name = "actuatorRowTokenProvider" )
    protected Supplier<String> actuatorRowTokenProvider(
        @Qualifier( "actuatorTokenGenerator" ) TokenGenerator tokenGenerator,
        ManagementEnpointsSecurityProperties managementActuatorSecurityProperties) {
        // When no token is configured, a generated one is written into the shared properties bean
        // at creation time, so every reader of those properties sees the same token.
        if ( StrUtil.isEmpty( managementActuatorSecurityProperties.getAuth().getAccessToken() ) ) {
            managementActuatorSecurityProperties.getAuth().setAccessToken( tokenGenerator.generate() );
            LOGGER.info( "Actuator token is generated" );
        }
        // The supplier reads the properties on every call, so it reflects later changes to that
        // object.
        return () -> managementActuatorSecurityProperties.getAuth().getAccessToken();
    }

    /**
     * actuator用于登录的token的bean，与{@code actuatorRowTokenProvider}
     * 相同，但是用公钥加密过。
     */
    @Bean( name = "actuatorEncryptedTokenProvider" )
    @ConditionalOnMissingBean( name = "actuatorEncryptedTokenProvider" )
    protected Supplier<String> actuatorEncryptedTokenProvider(
        @Qualifier( "actuatorRowTokenProvider" ) Supplier<String> actuatorRowTokenProvider,
        @Qualifier( "actuatorTokenEncoder" ) TokenEncoder tokenEncoder) {
        // Encryption runs on each get(), over whatever the raw-token supplier returns at that
        // moment.
        return () -> tokenEncoder.encode( actuatorRowTokenProvider.get() );
    }
}
