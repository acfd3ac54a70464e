package com.miui.zeus.columbus.ad.enity;

/** Marks the ad records an event can carry. */
public interface IAdInfoEntity {
}
