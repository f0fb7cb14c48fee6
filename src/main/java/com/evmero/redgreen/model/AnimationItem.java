package com.evmero.redgreen.model;

/**
 * The animation choice NewFeedbackActivity's startLayoutAnimation takes; it is only ever passed
 * null, so it carries nothing.
 */
public class AnimationItem {
}
