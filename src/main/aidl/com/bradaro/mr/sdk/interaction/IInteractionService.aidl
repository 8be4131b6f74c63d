package com.bradaro.mr.sdk.interaction;

interface IInteractionService {
    void clear();
}
