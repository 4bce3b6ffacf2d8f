/*
 * Checks server-to-server header bidding for the rewarded-video adapter against a local
 * BiddingServer: a bidding source competes with a waterfall source priced 12, and the test asserts
 * the win or loss notice the server receives and which source ends up cached. A fresh server
 * bidding 1800 is started before each test, the bidding URL is pointed at it, and it is stopped
 * afterwards.
 */
package com.smart.show.network.sigmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnorex.merge.SdkTestSupport;
import com.sigmob.bidding.BiddingServer;
import com.smart.show.network.sigmob.bidding.SigmobS2SBiddingUtils;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SigmobBiddingTest extends SdkTestSupport {

    private BiddingServer server;

    @Before
    public void startBiddingServer() throws Exception {
        server = new BiddingServer(1800);
        SigmobS2SBiddingUtils.setBiddingUrl(server.getBidUrl());
    }

    @After
    public void stopBiddingServer() {
        server.stop();
    }

    /**
     * The bidder has sortPrice 0 and sgHeadBidding set in its content; the test waits until the
     * server holds a notice, then idles so that the caches settle.
     */
    private SigmobToBidRewardedVideo loadBidderAgainst(double waterfallPrice) throws Exception {
        load(config(source("rv", "rv-bid", 0, "SigmobToBidRewardedVideo", "{\"sgHeadBidding\":1}"),
                source("rv", "rv-1", waterfallPrice, "SigmobToBidRewardedVideo", "{}")));
        runUntil(() -> !server.getNotices().isEmpty());
        idle();
        return (SigmobToBidRewardedVideo) sourceOf("rv-bid").adapter;
    }

    @Test
    public void aWinningBidSendsTheSecondPriceAndCachesTheBidder() throws Exception {
        SigmobToBidRewardedVideo bidder = loadBidderAgainst(12);

        // The bid of 1800 beats the waterfall's 12, and the notice carries the second price, 12 in
        // cents as 1200.0; the bidder's eCPM then reads 12.0, not 18.
        assertEquals(Arrays.asList("result=win&price=1200.0"), server.getNotices());
        assertTrue(bidder.hasRewardVideoCache());
        assertEquals(12.0, bidder.getRewardVideoEcpm(), 0);
        assertFalse(bidder.needBidding());
    }

    @Test
    public void aLosingBidSendsTheWinnersPriceIdAndLossCode() throws Exception {
        // A bid of 1000, that is 10, loses to 12: the loss notice names the winning price 1200.0,
        // and the bidder keeps needing a bid while rv-1 holds the cache.
        server.setPrice(1000);
        SigmobToBidRewardedVideo bidder = loadBidderAgainst(12);

        assertEquals(Arrays.asList("result=loss&price=1200.0&code=2&winner=1"), server.getNotices());
        assertFalse(bidder.hasRewardVideoCache());
        assertTrue(bidder.needBidding());
        assertTrue(sourceOf("rv-1").adapter.hasRewardVideoCache());
    }
}
