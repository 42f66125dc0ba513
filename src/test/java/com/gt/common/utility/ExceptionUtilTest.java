package com.gt.common.utility;

import static org.junit.Assert.assertSame;

import com.gt.common.exception.ServiceException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.security.cert.CertificateException;

import javax.net.ssl.SSLHandshakeException;

/**
 * Start-up turns a pinning failure into the mandatory-update dialog by finding the certificate
 * error at the root of what the service reports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExceptionUtilTest {

    @Test
    public void rootCauseReachesTheCertificateErrorUnderAHandshakeFailure() {
        CertificateException pinMismatch = new CertificateException("pin mismatch");
        SSLHandshakeException handshake = new SSLHandshakeException("handshake failed");
        handshake.initCause(pinMismatch);

        assertSame(pinMismatch, ExceptionUtil.getRootCause(new ServiceException(handshake)));
    }
}
