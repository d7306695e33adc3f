package com.calvolia.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvolia.adapter.PlatformUtil;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

/** The string table: language files listed from the assets and switched as the settings page and scripts do. */
@RunWith(RobolectricTestRunner.class)
public class StringsTest {

    @Before
    public void setUp() {
        PlatformUtil.context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void loadsTwoLanguages() {
        List languages = Strings.loadLanguages();
        assertTrue(languages.contains(Strings.languageEnglish));
        assertTrue(languages.contains(Strings.languageChinese));

        assertTrue(Strings.applyLanguage(Strings.languageChinese));
        assertEquals("正在安装……", Strings.installing);
        assertEquals(Strings.languageChinese, Strings.language);

        assertTrue(Strings.load(Strings.languageEnglish));
        assertEquals("Installing...", Strings.installing);
        assertEquals("Install version 3.0?", com.calvolia.runtime.StringUtil.format(Strings.installPrompt, new String[] { "3.0" }));
    }
}
