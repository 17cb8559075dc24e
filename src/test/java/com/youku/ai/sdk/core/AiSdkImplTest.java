/*
 * Robolectric tests of AiSdkImpl's process-wide instance, set up with one custom biz, "echo",
 * which AiInitParams describes by EchoBiz's class name. sdk() initialises that instance once. Only
 * the test that reaches it first checks that init without a token throws, and later tests reuse
 * the valid instance. The tests cover sync exec, asynExec with a latch, refused calls, a second
 * init and a report after the statistics pool is released.
 */
package com.youku.ai.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.youku.ai.sdk.common.entity.AiInitParams;
import com.youku.ai.sdk.common.entity.AiResult;
import com.youku.ai.sdk.common.entity.BaseAiInputParams;
import com.youku.ai.sdk.common.entity.BaseAiOutPutParams;
import com.youku.ai.sdk.common.entity.BizInterfaceConfigInfo;
import com.youku.ai.sdk.common.entity.FrameworkInfo;
import com.youku.ai.sdk.common.entity.SupportTypeEntity;
import com.youku.ai.sdk.common.enums.FrameworkErrorCodeEnums;
import com.youku.ai.sdk.common.exceptions.AiSdkException;
import com.youku.ai.sdk.common.interfaces.IAiCallback;
import com.youku.ai.sdk.common.interfaces.IAiListener;
import com.youku.ai.sdk.common.interfaces.IBaseInference;
import com.youku.ai.sdk.common.interfaces.IBizInterface;
import com.youku.ai.sdk.common.tools.CommonTools;
import com.youku.ai.sdk.common.utanalytics.AiSdkUtAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The AI SDK's own task handling: a Java biz is loaded by name and runs calls sync and async. */
@RunWith(RobolectricTestRunner.class)
public class AiSdkImplTest {

    /**
     * The input type EchoBiz declares in getSupportTypes.
     */
    public static class EchoInput extends BaseAiInputParams {
        public String text;
    }

    public static class EchoOutput extends BaseAiOutPutParams {
        public String text;
    }

    /** A biz that answers with its input upper-cased. */
    public static class EchoBiz implements IBizInterface {
        @Override
        public AiResult setListener(String bizName, String listenerCode, String id, BaseAiInputParams params,
                                    Class<? extends BaseAiOutPutParams> outputType, IAiListener listener) {
            return CommonTools.buildSuccessResult(null, params);
        }

        @Override
        public AiResult removeListener(String bizName, String listenerCode, String id) {
            return CommonTools.buildSuccessResult(null, null);
        }

        @Override
        public AiResult bizCall(String bizName, String callCode, BaseAiInputParams params,
                                Class<? extends BaseAiOutPutParams> outputType) {
            EchoOutput out = new EchoOutput();
            // Upper-cases the input text, so "hi" comes back as "HI", which is what the sync test
            // checks.
            out.text = ((EchoInput) params).text.toUpperCase();
            return CommonTools.buildSuccessResult(out, params);
        }

        @Override
        public AiResult busy() {
            return CommonTools.buildSuccessResult(null, null);
        }

        @Override
        public AiResult bizLoad(FrameworkInfo frameworkInfo, Map<String, IBaseInference> inferenceModels,
                                BizInterfaceConfigInfo bizInterfaceConfigInfo) {
            return CommonTools.buildSuccessResult(null, null);
        }

        @Override
        public AiResult bizUnLoad() {
            return CommonTools.buildSuccessResult(null, null);
        }

        /**
         * Declares EchoInput and EchoOutput as this biz's input and output types.
         */
        @Override
        public SupportTypeEntity getSupportTypes() {
            SupportTypeEntity t = new SupportTypeEntity();
            t.setInputTypes(EchoInput.class);
            t.setOutputTypes(EchoOutput.class);
            return t;
        }
    }

    /**
     * Builds init params with a single custom biz named "echo". The token is a parameter so that
     * sdk() can try null first.
     */
    private static AiInitParams params(String token) {
        AiInitParams params = new AiInitParams();
        params.setAppKey("key");
        params.setToken(token);
        params.setDeviceId("device");
        BizInterfaceConfigInfo biz = new BizInterfaceConfigInfo();
        biz.setName("echo");
        biz.setMethod("java");
        biz.setMainFile(EchoBiz.class.getName());
        List<BizInterfaceConfigInfo> list = new ArrayList<BizInterfaceConfigInfo>();
        list.add(biz);
        params.setCustomizeBiz(list);
        return params;
    }

    /** The SDK, set up once per process (destroy ends its statistics pool for good). */
    private static AiSdkImpl sdk() throws Exception {
        AiSdkImpl sdk = AiSdkImpl.instance(RuntimeEnvironment.getApplication());
        // isValid is false until an init succeeds; because the instance is shared, only the first
        // caller initialises it.
        if (!sdk.isValid()) {
            try {
                sdk.init(params(null));
                // Reached only if init returns instead of throwing.
                fail("init without a token must throw");
            } catch (AiSdkException expected) {
                // The message must match this text exactly.
                assertEquals("token = null", expected.getAiResult().getMessage());
            }
            assertTrue(sdk.init(params("token")));
        }
        return sdk;
    }

    private static EchoInput input(String text) {
        EchoInput in = new EchoInput();
        in.text = text;
        return in;
    }

    @Test
    public void syncCallRunsTheLoadedBiz() throws Exception {
        // The name "echo" selects EchoBiz, and the result carries that biz name back.
        AiResult r = sdk().exec("echo", input("hi"), EchoOutput.class);
        assertTrue(CommonTools.isSuccess(r));
        assertEquals("HI", ((EchoOutput) r.getData()).text);
        assertEquals("echo", r.getBizName());
    }

    @Test
    public void asyncCallAnswersThroughTheCallback() throws Exception {
        // A latch of one holds the test thread until either callback runs. Both callbacks store
        // the result, so a failure shows up in the final assertion instead of as a timeout.
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<AiResult> got = new AtomicReference<AiResult>();
        AiResult submitted = sdk().asynExec("echo", input("async"), EchoOutput.class, new IAiCallback() {
            @Override
            public boolean onSuccess(String jobId, AiResult aiResult) {
                got.set(aiResult);
                done.countDown();
                return true;
            }

            @Override
            public boolean onFail(String jobId, AiResult aiResult) {
                got.set(aiResult);
                done.countDown();
                return true;
            }
        });
        // This result only says the job was accepted; the output arrives through the callback.
        assertTrue(CommonTools.isSuccess(submitted));
        // Waits at most 5 s; false means neither callback ran.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("ASYNC", ((EchoOutput) got.get().getData()).text);
    }

    @Test
    public void unknownBizAndWrongInputAreRefused() throws Exception {
        AiSdkImpl sdk = sdk();
        AiResult none = sdk.exec("nothing", input("x"), EchoOutput.class);
        // A name with no registered biz yields the NO_INTERFACE code.
        assertEquals(FrameworkErrorCodeEnums.NO_INTERFACE.getCode(), none.getCode());

        // A plain BaseAiInputParams is not the EchoInput type the biz declares.
        AiResult wrong = sdk.exec("echo", new BaseAiInputParams(), EchoOutput.class);
        assertFalse(CommonTools.isSuccess(wrong));
    }

    @Test
    public void aSecondInitIsRefused() throws Exception {
        // sdk() has already initialised the instance, so another init returns false.
        assertFalse(sdk().init(params("token")));
    }

    /** Destroy ends the statistics pool first and then still reports its own outcome. */
    @Test
    public void aReportAfterTheStatisticsPoolIsReleasedIsDropped() {
        // Calls release directly, as destroy does first, without destroying the SDK instance the
        // other tests share.
        AiSdkUtAnalytics.release();
        assertTrue(AiSdkUtAnalytics.utInterface("destroy", null, null));
    }
}
