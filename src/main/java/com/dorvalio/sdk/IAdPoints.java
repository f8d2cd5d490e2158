package com.dorvalio.sdk;

public interface IAdPoints {
}
