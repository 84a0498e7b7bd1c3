package com.ellenia.chaomeng.module.common.ui
