// Stand-in for FML's IConfigSpec: a config layout that can check, correct and accept loaded data.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;

public interface IConfigSpec {
    boolean isCorrect(CommentedConfig config);

    int correct(CommentedConfig config);

    void acceptConfig(CommentedConfig config);
}
