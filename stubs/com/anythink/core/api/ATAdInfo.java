package com.anythink.core.api;

/**
 * Stand-in for the TopOn ad network SDK: the information on a shown ad, which the project never reads.
 */
public class ATAdInfo {
}
